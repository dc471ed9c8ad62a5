/*
 * Turns one list-row JSON object into a typed item: it reads the "cell" code and hands the same
 * object to the parser for that code. The result stores the code and fills exactly one typed
 * field, leaving all others null, so callers find the populated field by checking cell. Several
 * codes share one parser, and an unknown or missing code produces an item with cell 0 and no typed
 * field. Failures from any delegated constructor propagate unchanged.
 */
package app.data;

import org.json.JSONObject;

public class CellItem {
    /**
     * This is the code read from JSON, or 0 when the key is missing or no case matches; it decides
     * which single typed field below is set.
     */
    public int cell;
    public Order order;
    public StatusItem statusItem;
    public TitledItem titledItem;
    public ActionItem actionItem;
    public NotificationItem notificationItem;
    public TimedTitle timedTitle;
    public LabeledValue labeledValue;
    public Post post;
    public TextStatus textStatus;
    public AlertMessage alertMessage;
    public ActivityItem activityItem;
    public UserProfile userProfile;
    public PriceAlert priceAlert;
    public Transaction transaction;
    public BankOffer bankOffer;
    public EconomicEvent economicEvent;
    public BankRate bankRate;
    public Notice notice;
    public ActionBanner actionBanner;
    /**
     * Holds a Quote despite its name, and is set for cell code 21.
     */
    public Quote cardItem;
    public AppVersion appVersion;
    /**
     * commentItem holds a Comment and is set for code 6, while comment holds a Comment2 and is set
     * for code 1; the two fields are different types.
     */
    public Comment commentItem;
    public Comment2 comment;
    public MessageItem messageItem;
    public Poll poll;
    public Advertisement advertisement;
    public PromoBanner promoBanner;
    public LoanSummary loanSummary;
    public SectionHeader sectionHeader;
    public PromoCard promoCard;


    /**
     * Without a "cell" key nothing is read, and the item stays empty with cell 0.
     */
    public CellItem(JSONObject json) {
        try {
            if (json.has("cell")) {
                int cell = json.getInt("cell");
                this.cell = cell;
                // Each parser receives the full object rather than a sub-object, so its keys sit
                // beside "cell" at the top level. For example, {"cell":47,...} reaches Order and
                // leaves only order set, while {"cell":12} falls to default.
                switch (cell) {
                    case 1:
                        this.comment = new Comment2(json);
                        return;
                    case 2:
                    // Codes 2, 4, 45 and 100 all yield a MessageItem, which keeps its own copy of
                    // the code in its cell field so the four can be told apart.
                    case 4:
                    case 45:
                    case 100:
                        this.messageItem = new MessageItem(json);
                        return;
                    case 3:
                        this.advertisement = new Advertisement(json);
                        return;
                    case 5:
                        this.poll = new Poll(json);
                        return;
                    case 6:
                        this.commentItem = new Comment(json);
                        return;
                    case 7:
                    case 25:
                        // UserProfile also reads "cell", so the profile itself records whether the
                        // code was 7 or 25.
                        this.userProfile = new UserProfile(json);
                        return;
                    case 8:
                        this.appVersion = new AppVersion(json);
                        return;
                    case 9:
                        this.actionBanner = new ActionBanner(json);
                        return;
                    case 10:
                    case 47:
                        this.order = new Order(json);
                        return;
                    case 11:
                        this.notice = new Notice(json);
                        return;
                    case 13:
                        this.bankRate = new BankRate(json);
                        return;
                    case 14:
                        this.economicEvent = new EconomicEvent(json);
                        return;
                    case 15:
                        this.bankOffer = new BankOffer(json);
                        return;
                    case 16:
                        this.transaction = new Transaction(json);
                        return;
                    case 17:
                        this.priceAlert = new PriceAlert(json);
                        return;
                    case 21:
                        this.cardItem = new Quote(json);
                        return;
                    case 23:
                    case 33:
                        this.promoBanner = new PromoBanner(json);
                        return;
                    case 26:
                    case 27:
                        this.activityItem = new ActivityItem(json);
                        return;
                    case 28:
                        this.alertMessage = new AlertMessage(json);
                        return;
                    case 29:
                        this.textStatus = new TextStatus(json);
                        return;
                    case 30:
                        this.post = new Post(json);
                        return;
                    case 36:
                        this.sectionHeader = new SectionHeader(json);
                        return;
                    case 39:
                        this.labeledValue = new LabeledValue(json);
                        return;
                    case 40:
                        this.timedTitle = new TimedTitle(json);
                        return;
                    case 41:
                        this.notificationItem = new NotificationItem(json);
                        return;
                    case 43:
                        this.actionItem = new ActionItem(json);
                        return;
                    case 44:
                        this.titledItem = new TitledItem(json);
                        return;
                    case 46:
                        this.statusItem = new StatusItem(json);
                        return;
                    case 61:
                        // LoanOffer forces this code onto each of its fee objects so that they are
                        // parsed here.
                        this.loanSummary = new LoanSummary(json);
                        return;
                    case 66:
                        this.promoCard = new PromoCard(json);
                        return;
                    default:
                        // Resetting to 0 makes an unrecognized code look the same as a missing
                        // one, so callers never see a nonzero code without a matching field.
                        this.cell = 0;
                        return;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
