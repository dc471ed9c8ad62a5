package app.data;

import org.json.JSONObject;

/**
 * One row of a server-driven list. The "cell" number selects which single field is filled; every
 * other field stays null.
 */
public class CellItem {
    public int cell;
    public Order detailItem;
    public StatusItem statusItem;
    public TitledItem linkItem;
    public ActionItem chartItem;
    public NotificationItem notificationItem;
    public TimedTitle bannerItem;
    public LabeledValue tickerItem;
    public Post hybridItem;
    public TextStatus wrapperItem;
    public AlertMessage alertMessage;
    public ActivityItem activityItem;
    public UserProfile userProfile;
    public PriceAlert sectionItem;
    public Transaction headerItem;
    public BankOffer bankOffer;
    public EconomicEvent economicEvent;
    public BankRate featureItem;
    public Notice optionItem;
    public ActionBanner groupItem;
    public Quote cardItem;
    public AppVersion tableItem;
    public Comment boxItem;
    public Comment2 comment;
    public MessageItem messageItem;
    public Poll poll;
    public Advertisement advertisement;
    public PromoBanner listItem;
    public LoanSummary loanSummary;
    public SectionHeader sectionHeader;
    public PromoCard promoCard;


    /**
     * Without a "cell" key nothing is parsed: cell stays 0 and every field stays null. An
     * exception from the chosen parser propagates, so one malformed row fails the caller's whole
     * parse.
     */
    public CellItem(JSONObject jSONObject) {
        try {
            if (jSONObject.has("cell")) {
                int i = jSONObject.getInt("cell");
                this.cell = i;
                switch (i) {
                    case 1:
                        // Each case returns at once, so exactly one field is set per row.
                        this.comment = new Comment2(jSONObject);
                        return;
                    // These four numbers share MessageItem, which keeps its own copy of the cell
                    // number.
                    case 2:
                    case 4:
                    case 45:
                    case 100:
                        this.messageItem = new MessageItem(jSONObject);
                        return;
                    case 3:
                        this.advertisement = new Advertisement(jSONObject);
                        return;
                    case 5:
                        this.poll = new Poll(jSONObject);
                        return;
                    case 6:
                        this.boxItem = new Comment(jSONObject);
                        return;
                    // Both numbers share UserProfile, which also reads "cell" itself.
                    case 7:
                    case 25:
                        this.userProfile = new UserProfile(jSONObject);
                        return;
                    case 8:
                        this.tableItem = new AppVersion(jSONObject);
                        return;
                    case 9:
                        this.groupItem = new ActionBanner(jSONObject);
                        return;
                    case 10:
                    case 47:
                        this.detailItem = new Order(jSONObject);
                        return;
                    case 11:
                        this.optionItem = new Notice(jSONObject);
                        return;
                    case 13:
                        this.featureItem = new BankRate(jSONObject);
                        return;
                    case 14:
                        this.economicEvent = new EconomicEvent(jSONObject);
                        return;
                    case 15:
                        this.bankOffer = new BankOffer(jSONObject);
                        return;
                    case 16:
                        this.headerItem = new Transaction(jSONObject);
                        return;
                    case 17:
                        this.sectionItem = new PriceAlert(jSONObject);
                        return;
                    case 21:
                        this.cardItem = new Quote(jSONObject);
                        return;
                    case 23:
                    case 33:
                        this.listItem = new PromoBanner(jSONObject);
                        return;
                    // ActivityItem requires a "cell" key, which is always present here because it
                    // was just read.
                    case 26:
                    case 27:
                        this.activityItem = new ActivityItem(jSONObject);
                        return;
                    case 28:
                        this.alertMessage = new AlertMessage(jSONObject);
                        return;
                    case 29:
                        this.wrapperItem = new TextStatus(jSONObject);
                        return;
                    case 30:
                        this.hybridItem = new Post(jSONObject);
                        return;
                    case 36:
                        this.sectionHeader = new SectionHeader(jSONObject);
                        return;
                    case 39:
                        this.tickerItem = new LabeledValue(jSONObject);
                        return;
                    case 40:
                        this.bannerItem = new TimedTitle(jSONObject);
                        return;
                    case 41:
                        this.notificationItem = new NotificationItem(jSONObject);
                        return;
                    case 43:
                        this.chartItem = new ActionItem(jSONObject);
                        return;
                    case 44:
                        this.linkItem = new TitledItem(jSONObject);
                        return;
                    case 46:
                        this.statusItem = new StatusItem(jSONObject);
                        return;
                    // Also reached from LoanOffer, which forces cell 61 onto each fee entry.
                    case 61:
                        this.loanSummary = new LoanSummary(jSONObject);
                        return;
                    case 66:
                        this.promoCard = new PromoCard(jSONObject);
                        return;
                    // Unknown numbers reset cell to 0. A row with cell 0 therefore means nothing
                    // was parsed, whether the key was missing, zero or unrecognised.
                    default:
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
