/*
 * Parses a quote JSON object into fields with every key optional, and the no-argument constructor
 * gives an empty Quote. Nested quotes in subitems and codes are built recursively, while bank and
 * extra entries are split into plain names and CellItem objects that point back to this Quote
 * through cardItem. For stock quotes, highest, lowest and previous_second_seance_closing override
 * max, min and latest once the rest has been read.
 */
package app.data;

import android.util.Log;

import java.util.ArrayList;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class Quote {
    public String id, type, utime, title, fullName, subtitle, name, code, graph;
    public long sort;
    public AlarmRange alarmProps;
    public double latest, changeRate, min, max, buying, selling;
    public boolean already;
    public ArrayList<CellItem> bankItems;
    public ArrayList<Quote> subitems, codes;
    public ArrayList<CellItem> extraItems;
    public ArrayList<String> extraNames, bankNames;
    public String bank;
    public VoteStats vote;
    public boolean analyse;
    public int opcount;
    public ArrayList<SellingInfo> values;
    public LinkEntry marketOp;

    public Quote() {
    }

    @SneakyThrows
    public Quote(JSONObject o) {
        // Only buying is checked, and selling is read whenever buying is present, so a buying key
        // without selling throws.
        if (o.has("buying")) {
            buying=o.getDouble("buying");
            selling=o.getDouble("selling");
        }
        if (o.has("change_rate")) changeRate=o.getDouble("change_rate");
        if (o.has("code")) code=o.getString("code");
        if (o.has("graph")) graph=o.getString("graph");
        if (o.has("latest")) {
            // A latest value that is not a number is logged and skipped, leaving latest at 0.
            try {
                latest=o.getDouble("latest");
            } catch (Exception e) {
                Log.i("LATEST EX", String.valueOf(code));
            }
        }
        if (o.has("sort")) sort=o.getLong("sort");

        if (o.has("max")) {
            max=o.getDouble("max");
            if (!o.has("min"))
                Log.i("fi", "fi");
            // min is read whenever max exists; if min is missing or not a number, the exception is
            // printed and min stays 0.
            try {
                min=o.getDouble("min");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (o.has("name")) name=o.getString("name");
        if (o.has("title")) title=o.getString("title");
        if (o.has("full_name")) fullName=o.getString("full_name");
        if (o.has("utime")) utime=o.getString("utime");
        if (o.has("already")) already=o.getBoolean("already");
        if (o.has("subtitle")) subtitle=o.getString("subtitle");
        if (o.has("type")) type=o.getString("type");
        if (o.has("id")) id=o.getString("id");
        if (o.has("alarmProps"))
            alarmProps=new AlarmRange(o.getJSONObject("alarmProps"));

        if (o.has("bank")) bank=o.getString("bank");
        if (o.has("banks")) {
            bankItems=new ArrayList<>();
            bankNames=new ArrayList<>();
            JSONArray a=o.getJSONArray("banks");
            // entries are either plain names or full objects
            for (int i=0; i<a.length(); i++) {
                // A string entry goes to bankNames and any other entry is parsed as an object into
                // a CellItem whose cardItem is this Quote; for example ["A", {...}] yields one
                // name and one item.
                if (a.get(i).getClass().equals(String.class))
                    bankNames.add(a.getString(i));
                else {
                    CellItem c=new CellItem(a.getJSONObject(i));
                    c.cardItem=this;
                    bankItems.add(c);
                }
            }
        }
        if (o.has("subitems")) {
            subitems=new ArrayList<>();
            // Each element is parsed recursively into a child Quote; getJSONArray is called again
            // on every pass, fetching the same array each time.
            for (int i=0; i<o.getJSONArray("subitems").length(); i++)
                subitems.add(new Quote(o.getJSONArray("subitems").getJSONObject(i)));
        }
        if (o.has("codes")) {
            codes=new ArrayList<>();
            for (int i=0; i<o.getJSONArray("codes").length(); i++)
                codes.add(new Quote(o.getJSONArray("codes").getJSONObject(i)));
        }

        if (o.has("extras")) {
            extraItems=new ArrayList<>();
            extraNames=new ArrayList<>();
            JSONArray a=o.getJSONArray("extras");
            for (int i=0; i<a.length(); i++) {
                // Same split as banks, into extraNames and extraItems with cardItem set to this
                // Quote.
                if (a.get(i).getClass().equals(String.class))
                    extraNames.add(a.getString(i));
                else {
                    CellItem c=new CellItem(a.getJSONObject(i));
                    c.cardItem=this;
                    extraItems.add(c);
                }
            }
        }
        if (o.has("vote"))
            vote=new VoteStats(o.getJSONObject("vote"));
        if (o.has("analyse"))
            analyse=o.getBoolean("analyse");
        if (o.has("opcount")) opcount=o.getInt("opcount");
        if (o.has("values")) {
            JSONArray vals=o.getJSONArray("values");
            values=new ArrayList<>();
            for (int i=0; i<vals.length(); i++)
                values.add(new SellingInfo(vals.getJSONObject(i)));
        }
        // Runs after min, max and latest were set above, so for a stock with all three keys these
        // values replace the earlier ones.
        if (type!=null&&type.equals("stock")&&o.has("highest")&&o.has("lowest")&&o.has("previous_second_seance_closing")) {
            max=o.getDouble("highest");
            min=o.getDouble("lowest");
            latest=o.getDouble("previous_second_seance_closing");
        }

        if (o.has("marketOp"))
            marketOp=new LinkEntry(o.getJSONObject("marketOp"));
    }
}
