/*
 * Builds a fixed tree of business plan section titles and moves each section's text between those
 * titles and a nested details model. getBusinessPlanOverviewModel creates twelve top-level titles,
 * most with subsections, and gives each one guidance text from titlesInfo by position.
 * saveValueToPlan and getValueFromPlan use a title's text as a key to write or read the matching
 * node of a BusinessPlanDetailsModel. getSavedBusinessPlanValues decodes that model from a
 * BusinessPlanModel's stored details string. The titles, the guidance array and both switches are
 * linked only by position and by exact text, so they have to be changed together.
 */
package com.talratra.ionut.bizzy.utils.plan;

import com.talratra.ionut.bizzy.models.BusinessPlanDetailsModel;
import com.talratra.ionut.bizzy.models.BusinessPlanModel;
import com.talratra.ionut.bizzy.models.BusinessPlanOverviewModel;
import com.talratra.ionut.bizzy.models.BusinessPlanTitleModel;
import com.talratra.ionut.bizzy.models.plan.BusinessPlanDetailsBase;
import com.talratra.ionut.bizzy.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static and no method keeps per-call state. The only shared data are the constant
 * parent key and the guidance array, and nothing in this class writes to the array after it is
 * initialised.
 */
public class BusinessPlanUtils {
    /**
     * Parent id given to every top-level title, which lets a top-level title be told apart from a
     * subsection. A subsection's parent id is the random UUID string of its section, so it can
     * never equal Main. All twelve sections built in getBusinessPlanOverviewModel carry this value
     * and no subsection does.
     */
    public static final String TITLE_PARENT = "Main";

    /**
     * Each entry is picked by position, not by name, so this order has to follow the order in
     * which getBusinessPlanOverviewModel hands out indexInfo. There are 45 entries, indexes 0 to
     * 44. "Product/Service Description" and "Industry and Marketplace Analysis" have no entry of
     * their own; each reuses the entry of its first subsection. Inserting, removing or reordering
     * an entry here shifts the info text of every title that follows it.
     */
    private static String[] titlesInfo = new String[]{
            "The Executive Summary of a business plan is a one or two page summation of your whole plan, and is usually the last section to be completed. " +
                    "A first-time reader should be able to read the Executive Summary by itself, and know what your plan is about. " +
                    "The Executive Summary should stand on its own and should not refer to other parts of your plan. Remember, most readers will never get any further than your Executive Summary, so make sure it is good! \n" +
                    "Start off with your company name and what you do in the first sentence. " +
                    "Include a brief summary of your company overview, product/service description, marketing and sales plans, your development plan, your operations plan, management, your financial plan and your offering (including exit strategy).\n",

            "The Company Overview is a brief description of the company you have founded or want to found. \n" +
                    "You will need to choose a legal structure for your business. " +
                    "Most businesses register as a sole trader, limited liability company (LLC) or partnership, and all three are different. " +
                    "What you need to do to set up depends on your type of business, where you work and whether you employ people. \n" +
                    "Being a sole trader means that you run your business as an individual and are self-employed. " +
                    "You can keep all the profits that your business makes after you have paid tax on them, and you are personally responsible for any losses your business makes.\n" +
                    "If you are setting up a limited liability company, its finances are separate from your personal finances but there is a lot more paperwork involved. " +
                    "You can employ the help of a professional accountant but you can also set it up yourself. If you have plans to one day sell your business you may prefer to structure your business as an LLC. This forms the company as a separate legal entity so it is easily transferred to new owners. " +
                    "An LLC also provides limited liability to its directors and is often considered the easiest form of incorporated business to run. It has less paperwork than traditional corporations and is easy to form.\n" +
                    "A partnership structure is essentially the same as a sole proprietorship but it involves two or more people and will involve a contract/agreement between all parties involved. You and your partners are liable for any business debts, as your business will not be considered a separate entity. It does not provide any protection for company debts, even if only one partner has signed the contract. Make sure you trust your partner and seek legal advice before you go into a partnership agreement. \n" +
                    "What are your ambitions for the company? Will it always be a small company, or do you want to grow it into an international giant? When reading this section, the reader should have a good idea of where you are and where you are going with your company. Note that the Company Overview is the reader's introduction to your plan.\n",

            "Your mission statement is a short (one sentence to one short paragraph) inspirational statement of the vision and goals you have for your company. Too many mission statements are vacuous and ambiguous. Be sure that your mission statement is succinct and content rich, and excites your readers. \n" +
                    "Your purpose is a single mission that drives your company toward success. It needs to be simple and straightforward to understand, so keeping short can help you remember it and relate it to others. Your mission statement communicates what you do, who you do it for and why. " +
                    "In essence it states: I (what you do) for (describe the people you serve) by (explain how you do it) because (why you do it).\n" +
                    "To be successful it helps to have a vision; a bigger picture for what you want your business to achieve in the future. Having a vision prevents your business from stagnating. It can propel you forward and it can be a marker for success that is unrelated to external factors such as money or sales.\n",

            "In one or two paragraphs, answer the following questions: What market needs will your company address? Who are your target customers? What products and services will your company sell? What are your current sales and current products (if any)? What are the boundaries of your business? Deciding who you are going to serve with your business is essential to ongoing success. " +
                    "The people you serve are your target market, the people you will be creating products and services for. " +
                    "Before you can serve them, you will need to have a clear idea of who they are and how you can help them. Sometimes called a \u2018niche\u2019, your target market is a smaller segment of the overall market.",

            "In this subsection, spell out the objectives of your company in a single paragraph:\n" +
                    "Where are we going with our company? What are your goals for the company (keep it small, grow it big, franchise it, etc.)? What is your exit strategy for yourself and for your investors (sell to larger company, go public, buy out investors, etc.)?",

            "The Product and Services section is a detailed description of the products and/or services you will be selling. " +
                    "You should not assume that the reader is familiar with your product/service, so be sure to explain and describe it in detail. " +
                    "Begin to sell your idea here by generating some excitement about your product/service. Be factual, but be enthusiastic. " +
                    "When readers have finished learning about your product or service, they should be primed to wade into the marketing and financial details of your venture.\n" +
                    "Describe the product or service. What exactly is your product or service? What is it not? Who will purchase it and why? Think about all the options available to your customers. " +
                    "Which problems are you helping to solve or which needs does your business satisfy?",

            "In one or two paragraphs, position your product or service in its marketplace: " +
                    "Who are your principal competitors? What are their products? " +
                    "Why is your product/service superior to the competition's, and how is it different?",

            "What proprietary rights do you have to the product/service? " +
                    "For example, patents, copyrights, trade secrets, non-compete agreements, and other proprietary knowledge or skills. " +
                    "For many products, there are no proprietary rights and this subsection can be deleted.",

            "Describe the current status of your product or service. " +
                    "Is it ready for the market, or is it in development? If it is in development, how far along is it? What obstacles remain?",


            "The Marketing and Sales sections of your plan will make or break the prospects for your venture. " +
                    "A great idea is meaningless if you cannot find customers. " +
                    "Carefully drafted and logical financial projections are irrelevant if nobody buys your product. In the Marketing and Sales sections you must convince first yourself, and then the reader, that there is indeed an eager market for your product. " +
                    "Your Marketing and Sales section will probably be in two or three sections. The first is a Market Analysis, the second a Marketing Strategy, and third is a Sales Strategy. " +
                    "Depending on your business, you may choose to roll the Sales Strategy into the Marketing Strategy section.\n" +
                    "In this section, summarise the industry in which you will compete. " +
                    "Most of the research you do for this subsection will probably be in a library, and will come from government statistics and trade organisations. " +
                    "Other great sources of information about an industry are suppliers who sell to the industry, equipment manufacturers, and brokerage firm analysts. Upon completion, your analysis will provide a \"big picture\" overview of the size and scope of your industry. " +
                    "How do we define our industry? How is the industry segmented? How are the segments defined? What are current trends and important developments? Who are the largest and most important players? " +
                    "What problems is the industry experiencing? What national and international events are influencing our industry? What are growth forecasts?",

            "In your Marketing Analysis subsection you lay out for the reader the market in which you will be competing. " +
                    "This is not the place to go into detail about your ideas and concepts, but to carefully and analytically describe the larger environment in which you will be participating. " +
                    "Most of the research you do for this subsection will probably be in a library, or talking with experts (perhaps your competitors) in the industry. " +
                    "Other great sources of information about an industry are suppliers who sell to the industry, sales representatives, equipment manufacturers, brokerage firm analysts, wholesalers, distributors, and retailers. " +
                    "Be sure and identify voids in the market which are currently not served, and which you presumably will be filling.\n" +
                    "What is the market and how large is it? " +
                    "SIC code(s)? What industries and companies currently service this market?\n" +
                    "Where is the market headed? Growing? Stagnant? Declining?",

            "Who are the customers in this market? How is the market segmented? What motivates buying decisions? " +
                    "Research you do for this subsection will be with customers and potential customers. " +
                    "It is imperative that you do sufficient customer research to convince potential investors (and yourself) that customers will indeed come flocking to buy your product or service. " +
                    "Customer research can include simply talking with potential customers to get reactions to your product idea, conducting focus groups, undertaking walk-up or mailed surveys, putting up a mock demonstration of your concept and soliciting customer feedback, and so on. " +
                    "Be creative in finding ways to get honest customer input about your product or service. " +
                    "And finally, don't inadvertently cook the books here. " +
                    "You are undoubtedly enthused about your concept . " +
                    "Customers will pick up on our enthusiasm and often reflect it back to you, leading to erroneous conclusions about customer acceptance. " +
                    "So be neutral and factual as you collect data.\n" +
                    "Who are you selling to? Who are you solving a problem or need for? " +
                    "Segment the customers. " +
                    "Does what you are selling match their needs?\n" +
                    "Who are your direct customers (the customers that pay you for your product or service)? " +
                    "Carefully define the attributes and characteristics of these customers: For individual consumers, identify age, gender, socioeconomic status, interests, jobs, needs, and/or other attributes as appropriate. For business customers, identify industry, type, size, location, and/or other attributes as appropriate.",

            " In this section, identify your direct and indirect competitors. " +
                    "Compare and contrast your business to these competitors (it may be useful to create a table for this). " +
                    "How will you differentiate your customers from your competitors? Why will customers switch to or select you? How quickly and how effectively can your competitors respond to your business?\n" +
                    "Identify your direct competitors (competitors that sell similar products or services to your potential customers). " +
                    "Carefully define the attributes and characteristics of these competitors and their products/services. " +
                    "For direct competitors, identify size, location, target market, and other important characteristics. " +
                    "For their products or services, identify price, quality, features, distribution, and other important attributes.\n" +
                    "Identify your indirect competitors, if any (competitors that sell related products or services that may substitute for your product or service). " +
                    "Carefully define the attributes and characteristics of these competitors and their products/services. " +
                    "For these indirect competitors, identify their size, location, target market, and other important characteristics. " +
                    "For their products and services, identify price, quality, features, distribution, and other important attributes.",

            "The Marketing Strategy section is where you show how you are going to fit into the market structure you described in the previous section. " +
                    "What are unmet needs in the marketplace and how are you going to fill them? " +
                    "How will you differentiate your product or service from your competitors? " +
                    "What unique features, benefits, or capabilities will you bring to the marketplace? " +
                    "What is your target market? " +
                    "Who are our customers? " +
                    "Why will they buy our product or service? " +
                    "What are the unique selling points of our product? " +
                    "How will you set prices? " +
                    "What distributions channels will you use? " +
                    "How will you communicate with your customers (promotion and advertising)? " +
                    "What sales strategy will you use (our own sales personnel, manufacturing reps, telephone solicitation, etc.) " +
                    "In short, given the previous market, customer, and competitor analyses, what are your strategies for connecting with your target market? " +
                    "Here, give a general overview and introduction and in the following subsections you can go into more detail on each of these aspects.",

            "Explain your strategy for defining your target market. " +
                    "Describe the unmet needs of your target customers that your product /service fulfils or the problems that it solves. " +
                    "What segment of the market are we targeting? " +
                    "What characteristics define our target customers? " +
                    "How big is our target market? " +
                    "What share of the market will we capture? " +
                    "Who are our customers? End users? Distributors? Retailers? " +
                    "What needs does your product fulfil within your target market? " +
                    "What problems are you solving for these customers? " +
                    "What evidence do you have that potential customers want your product? " +
                    "How will you position your product or service with your customers? " +
                    "What evidence do you have that your target market wants your product?\n" +
                    "Channels are customer touch points that help you build your customer experience. " +
                    "How are you reaching and communicating with your people to deliver your product or service? " +
                    "Will you be selling direct through a website, via a retail outlet, in person, or through door-to-door sales? " +
                    "Which channels work best? How are you building and maintaining relationships? " +
                    "What type of relationships does each of your customer segments expect you to establish and maintain with them? " +
                    "Social media, blogging, email, and networking events are examples of ways you can connect and stay in touch with your customers.",

            "Describe how your product has been designed and tailored to meet the needs of your target customer, and how it will compete in your target market. " +
                    "What specific product/service design characteristics meet the needs of your customers? " +
                    "What differentiates our product in our target market? " +
                    "How does it differ from that of our competitors? " +
                    "What are the strengths of our product/service? " +
                    "Weaknesses? " +
                    "Why will customers in our target market buy our product rather than the competitions? " +
                    "How will we differentiate ourselves from our competitors? " +
                    "Why will customers switch to or select us? " +
                    "How quickly and how effectively can your competitors respond to our business? " +
                    "It may be useful to create a table and list out the strengths and weakness in comparison to your relevant competitors.",

            "Explain your pricing strategy and why it will be effective with your target customer in your marketplace. " +
                    "What is our pricing strategy? Why? " +
                    "How does your pricing strategy compare with our competition? " +
                    "What evidence do we have that our target market will accept our price? " +
                    "What is the revenue model? Consider subscriptions fees, licensing models and fixed pricing. " +
                    "How do your customers want to pay?",

            "Describe your distribution strategy and explain why it is the best for your marketplace. " +
                    "How will we distribute our product or service? What distribution channels will we use? Why? " +
                    "How will we gain access to these channels?",

            "Explain your advertising and promotion strategy. " +
                    "It is critical that you inform your target market about the availability or your product or service, and that you continue to communicate your benefits to that market. " +
                    "How will you advertise and promote your product or service? " +
                    "How will you communicate with customers? " +
                    "Advertising? PR? Personal selling? Printed materials? Other means of promotion? " +
                    "Why will this be strategy be effective in reaching our target customer?",

            "Depending on your business, sales may be a critical component of your success. " +
                    "An effective sales strategy is critically important for most manufacturers, publishers, software firms, and many service providers. Don't overlook the importance of formulating an effective sales strategy! How will our product or service be sold? Personal selling? TV commercials? Direct mail? Who will do the selling? An internal sales force? Manufacturer's representatives? Telephone solicitors? How will you recruit, train, and compensate your sales force? How will you support your sales effort? (e.g. internal staff, service operations, etc.)",

            "Based on your customer, competitor, and market analyses, develop a Sales Forecast for your planning horizon (usually 3 years). " +
                    "It may be useful to create a separate spreadsheet or compilation of assumptions as an expense forecast, broken down by month. " +
                    "While trying to be as accurate as possible, a Sales Forecast is at best an educated guess as to how your business will perform in terms of sales. " +
                    "If you have done your research then this forecast should be reliable. " +
                    "It is also worth noting that this should be updated regularly, as things are guaranteed to change in your business from when you first fill this section in.\n" +
                    "Units Sold\nThis is the number of product units or hours of your service that you think you will sell, based on your market research. " +
                    "Start off with a reasonable number in month 1 and then input your ramp rate to generate the entire year of predicted units sold.\n" +
                    "Ramp Rate\nYour ramp rate will be the percentage growth that you estimate your business will have throughout this forecasted period. " +
                    "Again, this will be based on your research of the market and what your competitors are doing.\n" +
                    "Cost per Unit\nBased on your expenses forecast, input the cost that will be required to produce your product or deliver your service (essentially your time). " +
                    "What equipment, materials, software or training do you need to deliver or create your product/service? " +
                    "For each month, input the total cost bearing in mind that this may vary as your suppliers prices change etc.\n" +
                    "Sell Price\nFrom the Pricing Strategy section you will have set a price point for your product/service. " +
                    "This part of the forecast is where you enter that price but be aware you may need to update this column if you introduce discounts or pricing bands, for example.\n" +
                    "Revenue\nYour revenue is the total money that you generate, not considering the cost to create or deliver your product/service. " +
                    "The table will generate this for you as long as you have input your Units Sold and Sell Price figures\n" +
                    "Gross Profit\nWhen you take into account your expenses, the money left over (or not) is your Gross Profit (or loss). " +
                    "The table will calculate your Gross Profit as long as you have filled in your Cost per Unit and have figures in the Revenue column. As your business grows, you should see an increase in your profit, if you have planned and conducted your research thoroughly.\n" +
                    "Gross Profit %\nThis is your profit margin, and will give you a guide as to how well the business is performing. " +
                    "You should have margins of at least 50% to avoid operating your business with risk.\n" +
                    "\nFill in the Sales Forecast template with your numbers and then create your graph!",

            "The Operations section outlines how you will run your business and deliver value to your customers. " +
                    "Operations is defined as the processes used to deliver your products and services to the marketplace and can include manufacturing, transportation, logistics, travel, printing, consulting, after-sales service, and so on. " +
                    "In all likelihood, about 80% of your expenses will be for operations, 80% of your employees will be working in operations, and 80% of your time will be spent worrying about operational problems and opportunities. " +
                    "Be sure that you carefully link the design of your operations to your marketing plan. " +
                    "For example, if high quality will be one of your comparative advantages in the marketplace, then design your operations to deliver high quality, not low costs. " +
                    "Remember that you will probably have to compromise with your operations. " +
                    "It is impossible to have the lowest costs, highest quality, best on-time performance, and most flexibility in your industry all at the same time. " +
                    "Often, higher quality means higher costs, lower costs means less variety and less flexibility. " +
                    "Be careful how you make these trade-offs so that you can deliver products to the market in accordance with your marketing plan!",

            "This can be a good place to paint a brief and attractive picture of how a hypothetical customer will interact with your business. " +
                    "This is especially effective for service businesses.\n" +
                    "In this subsection, describe how you will fulfil your marketing strategy using operations: " +
                    "How will you use operations to add value for customers in your target market? " +
                    "How will you win in the marketplace on the dimensions of cost, quality, timeliness and flexibility? " +
                    "Which dimensions will you stress and which will you de-emphasise?",

            "Describe the scope of your operations. What will you do in-house and what will you purchase or contract out (make vs. buy)? Why does this make sense for your business? What will be your relationship with vendors, suppliers, partners and associates? What kind of people will you need to hire?",

            "How will your company operate on an ongoing basis? Think into the future and base your operations on your marketing and sales strategies as well. This may need to be revised once you are up and running as a business.",

            "Include here a description of the operating costs and assumptions that appear in your Expenses Forecast.",

            "In this section, you will outline how you intend to really grow your business. " +
                    "This section is often woefully under-appreciated in many business plans. " +
                    "Assuming you have a dynamic marketing plan and customers do indeed come flocking for your product or service, you must be able to deliver it to them. " +
                    "The Development section is a road map of how you are going to get from where you are now to where you want to be in the future. " +
                    "If you are starting a business, what are all of the steps that you need to accomplish to get the business up and running? " +
                    "If you are expanding a business, what do you need to do to make it grow? These steps can be as routine as securing retail space, or as critical as applying for and getting a patent on key technology. " +
                    "Don't go into too much detail here. For example, the need to get business cards printed probably does not belong in a development plan.",

            "What work remains to launch your company and your products/services? What factors need to come together to make your concept work? What are you doing to bring them together? What are the risks to the successful implementation of your development plans? Are they technological risks (e.g., you can\u2019t make your product work)? Cost risks (e.g. it costs more than you thought)? Competitive risks (e.g. you are pre-empted in the market by a competitor)? How will you mitigate these risks?",

            "What is your timetable for launching your company and your products/services? Consider creating a table for this subsection to make it clear and logical. Go out as far into the future as you have plans.",

            "Include here a description of the development costs and assumptions that appear in your Expenses Forecast.",

            "Many investors claim they will invest in a strong management team with a mediocre idea, but will decline to fund a weak management team with a great idea. " +
                    "The purpose of the Management section therefore is to convince the reader that you have a great management team to complement a great business concept. " +
                    "This is not the place for modesty or self-depreciation. " +
                    "Be honest, but highlight your accomplishments and your capabilities while mitigating any obvious shortcomings or weaknesses. " +
                    "For example, if you are young and inexperienced, accentuate your energy, capacity for hard work, and willingness to learn, while downplaying your lack of experience. " +
                    "When readers are finished with this section, you want them to be confident that your venture is in good hands and will be competently managed by you!",

            "Describe how your company will be organised. What does our organisation chart look like? What is the ownership structure of our company? Will we have a board of directors? Who will be on it? What will be their role?",

            "Describe the founders and principal managers who will run your company. Who are the key managers (perhaps collect their CVs)? What will be their duties and responsibilities? What unique skills do they bring to the venture? How will they be compensated? What additions to the management team do you plan and when?",

            "Include here a description of administrative expenses that appear in your Expenses Forecast.",

            "The Summary of Financials section should be the cherry on the cake. " +
                    "You have outlined a great business concept, demonstrated a real need in the marketplace, shown how you will execute your ideas, proven that your team is just right to manage the venture, and now you will show how much money everyone is going to make. " +
                    "Note, however, that if your business concept is weak, or there is not a market, or if your execution is poor, or if your management team is incompetent, then your financial plans are doomed to failure. If you haven't convinced your readers by now in the strength of your concept, then they won't be convinced with your financials. \n" +
                    "Having said this, it is important that you have strong, well-constructed financials. If you can't show that your great concept is going to make a good amount of money, your readers will quickly lose interest. " +
                    "To construct your financials, it is highly recommend that you start with your development and operations plan to create a schedule or timetable of development and operational activities. " +
                    "From these development activities, you can then create cash-flow projections, income statements, and pro forma balance sheets for at least three years into the future. As a rule of thumb, your financial projections should extend far enough into the future to the point where your business has achieved stable operations. " +
                    "Your financial statement projections should be month-by-month since cash flows are critical in the early stages of any startup. Be sure that your financial projections are in congruence with the other sections of your plan. For example, if you say you will open three stores in Year 2 and your financials showing you opening five stores, readers will quickly lose confidence in your plan. \n" +
                    "The Summary of Financials section should be a discussion and description of your financial projections.\n" +
                    "Describe the timing and amount of investment that you will require to achieve your plans. " +
                    "Then demonstrate that this investment is a good one by showing that profits, assets, and ROI are all favourable as the business progresses. " +
                    "When readers are finished with this section, they should be anxious to invest. " +
                    "You bait your hook in this Summary of Financials section, then set the hook in the Offering section described next!\n" +
                    "How much money do you need to get started? How are you going to make money? " +
                    "Will you be selling products or services? If so, which ones? " +
                    "What are the profit margins on each product? " +
                    "Also consider other streams of income you make.",

            "What assumptions have you made in putting together your financial forecasts? Summarise here in a detailed list. Your assumptions will come from your knowledge of the market, customers and competitors.",

            "Summarise your financial forecasts. Generally, include statements for 3 years into the future. The first 3 years should include forecasts by month. You may also wish to create other financial documents such as a break-even analysis, valuation calculations etc.",

            "How much new capital do you need? What is the timetable for new capital infusion? How much do you need at each point in your timetable?",

            "What financial risks are inherent in your plan? How do you plan to minimise these risks? How will you avoid financial pitfalls? What is the worst-case scenario and how will you respond?",

            "What is your preferred exit strategy? Go public? Sell out? Operate and grow? What is your exit strategy if the business does not develop as you hope? How can you get out? Think carefully about this and be realistic about your business.",

            "The Offering (or Funding Request) is where you make your pitch for money. " +
                    "If you decide to seek equity capital, then you need to offer a potential investor (friends and family, VC, angel investor, alliance partner) a specified piece of your company in return for a specific amount of money. " +
                    "If you are seeking a loan, then you need to request a potential lender (friends and family, bank, customer) for a specific amount of money in return for a specific return. " +
                    "In either case, it is important that you be specific with your funding needs, that you clearly spell out and sell the advantages of your proposal to the investor, and make it clear how investors can eventually get their money back out of your venture. " +
                    "Also, it is important that you persuade investors that the deal you are offering is fair to them and is supported by the facts. " +
                    "Finally, remember that everything is open to negotiation, so don't give away everything on the first round!",

            "Using your cash flow analysis, what investments do we require to achieve our plans? What is the timing?",

            "What is the current value of your company? How do you calculate this value?",

            "What is the structure of the deal we are offering or seeking? How much money do we want? How much of the company are we willing to give away? How much interest are we willing to pay? What collateral do we have for a loan? What is the planned exit strategy for investors? What is the anticipated return on investment for investors?",

            "Include sources of information used in your business plan. This will include links to websites such as GOV.uk or any sources used for market research etc."

    };


    /**
     * Builds a new overview on each call: a list of twelve sections ordered 1 to 12, each holding
     * subsections ordered from 1. Ids come from UUID.randomUUID in getTitle, so two calls give
     * trees with different ids, and parent links only mean something inside the tree they were
     * built in. The counter indexInfo walks titlesInfo from 0 to 44 as titles are created, so
     * these statements must stay in the same order as the array entries. Each subsection gets the
     * same free flag as its section.
     */
    public static BusinessPlanOverviewModel getBusinessPlanOverviewModel() {

        // Only the titles list is set on this model; nothing else on it is touched here.
        BusinessPlanOverviewModel businessPlanOverviewModel = new BusinessPlanOverviewModel();

        // Top-level list. Each section is appended after its subsections are attached, so the list
        // ends up in display order 1 to 12.
        List<BusinessPlanTitleModel> titles = new ArrayList<>();

        // Position in titlesInfo of the next title's guidance. Post-increment passes the current
        // value and then advances it, so Executive Summary gets 0 and Company Overview gets 1.
        int indexInfo = 0;
        // Executive Summary has no subsections, so it is built and appended in one step, as Sales
        // Forecast and References are later. Its free flag is false, while the next section's is
        // true.
        titles.add(getTitle(1, "Executive Summary", indexInfo++, TITLE_PARENT, false));

        // The section object is built before its subsections because each subsection takes
        // companyOverview.getId() as its parent id, and that id exists only after getTitle has
        // assigned it.
        BusinessPlanTitleModel companyOverview = getTitle(2, "Company Overview", indexInfo++, TITLE_PARENT, true);
        // Subsection list for Company Overview. It is handed to setTitles below and then replaced,
        // not cleared, for the next section.
        List<BusinessPlanTitleModel> subtitles = new ArrayList<>();
        // Mission Statement, Markets and Products and Objectives take indexes 2, 3 and 4, and each
        // gets companyOverview.getId() so it points back at its section. Orders restart at 1
        // within each section, so order alone does not identify a title across the tree.
        subtitles.add(getTitle(1, "Mission Statement", indexInfo++, companyOverview.getId(), true));
        subtitles.add(getTitle(2, "Markets and Products", indexInfo++, companyOverview.getId(), true));
        subtitles.add(getTitle(3, "Objectives", indexInfo++, companyOverview.getId(), true));
        // Attaches the three subsections to the section object. titles.add stores that same
        // object, so attaching before or after appending gives the same tree.
        companyOverview.setTitles(subtitles);
        titles.add(companyOverview);

        // this section shares its info text with its first subsection
        BusinessPlanTitleModel productDescription = getTitle(3, "Product/Service Description", indexInfo, TITLE_PARENT, true);
        // A fresh list for each section keeps earlier subsections out of later sections. Calling
        // clear on the old list instead would empty it under Company Overview too, if setTitles
        // keeps the reference it was given.
        subtitles = new ArrayList<>();
        // indexInfo is 5 here, the same value the section above received without incrementing.
        // Description takes 5 and moves the counter on, so Market Comparison, Proprietary Rights
        // and Stage of Development get 6, 7 and 8, and the next section starts at 9.
        subtitles.add(getTitle(1, "Description", indexInfo++, productDescription.getId(), true));
        subtitles.add(getTitle(2, "Market Comparison", indexInfo++, productDescription.getId(), true));
        subtitles.add(getTitle(3, "Proprietary Rights", indexInfo++, productDescription.getId(), true));
        subtitles.add(getTitle(4, "Stage of Development", indexInfo++, productDescription.getId(), true));
        productDescription.setTitles(subtitles);
        titles.add(productDescription);

        // this section shares its info text with its first subsection
        BusinessPlanTitleModel marketplaceAnalysis = getTitle(4, "Industry and Marketplace Analysis", indexInfo, TITLE_PARENT, false);
        subtitles = new ArrayList<>();
        // The counter is 9 after Stage of Development. Industry Analysis takes 9 and the three
        // subsections after it take 10, 11 and 12, leaving 13 for Marketing and Sales Strategy.
        // This section and its subsections are not free, unlike the two sections before it.
        subtitles.add(getTitle(1, "Industry Analysis", indexInfo++, marketplaceAnalysis.getId(), false));
        subtitles.add(getTitle(2, "Marketplace Analysis", indexInfo++, marketplaceAnalysis.getId(), false));
        subtitles.add(getTitle(3, "Customer Analysis", indexInfo++, marketplaceAnalysis.getId(), false));
        subtitles.add(getTitle(4, "Competitor Analysis", indexInfo++, marketplaceAnalysis.getId(), false));
        marketplaceAnalysis.setTitles(subtitles);
        titles.add(marketplaceAnalysis);

        // Marketing and Sales Strategy has its own entry, index 13, and its six subsections take
        // 14 to 19 in the order listed.
        BusinessPlanTitleModel marketingSalesStrategy = getTitle(5, "Marketing and Sales Strategy", indexInfo++, TITLE_PARENT, true);
        subtitles = new ArrayList<>();
        // Target Market Strategy takes 14. Each of these six calls must keep its place: swapping
        // two lines swaps their guidance texts while the titles keep their names.
        subtitles.add(getTitle(1, "Target Market Strategy", indexInfo++, marketingSalesStrategy.getId(), true));
        subtitles.add(getTitle(2, "Product/Service Strategy", indexInfo++, marketingSalesStrategy.getId(), true));
        subtitles.add(getTitle(3, "Pricing Strategy", indexInfo++, marketingSalesStrategy.getId(), true));
        subtitles.add(getTitle(4, "Distribution Strategy", indexInfo++, marketingSalesStrategy.getId(), true));
        subtitles.add(getTitle(5, "Advertising and Promotion Strategy", indexInfo++, marketingSalesStrategy.getId(), true));
        subtitles.add(getTitle(6, "Sales Strategy", indexInfo++, marketingSalesStrategy.getId(), true));
        marketingSalesStrategy.setTitles(subtitles);
        titles.add(marketingSalesStrategy);

        // Sales Forecast takes index 20 and has no subsections. Its text must stay exactly Sales
        // Forecast, because isSalesForecastTitle and the Sales Forecast cases in both switches
        // recognise the title by that string.
        titles.add(getTitle(6, "Sales Forecast", indexInfo++, TITLE_PARENT, false));

        // Operations takes 21 and its four subsections take 22 to 25. The whole section is not
        // free.
        BusinessPlanTitleModel operationsPlan = getTitle(7, "Operations", indexInfo++, TITLE_PARENT, false);
        subtitles = new ArrayList<>();
        subtitles.add(getTitle(1, "Operations Strategy", indexInfo++, operationsPlan.getId(), false));
        subtitles.add(getTitle(2, "Scope of Operations", indexInfo++, operationsPlan.getId(), false));
        subtitles.add(getTitle(3, "Ongoing Operations", indexInfo++, operationsPlan.getId(), false));
        subtitles.add(getTitle(4, "Operating Expenses", indexInfo++, operationsPlan.getId(), false));
        operationsPlan.setTitles(subtitles);
        titles.add(operationsPlan);

        // Development takes 26 and its three subsections take 27 to 29. Its key, Development, is
        // separate from Stage of Development, which belongs to the product description section.
        BusinessPlanTitleModel developmentPlan = getTitle(8, "Development", indexInfo++, TITLE_PARENT, false);
        subtitles = new ArrayList<>();
        subtitles.add(getTitle(1, "Development Strategy", indexInfo++, developmentPlan.getId(), false));
        subtitles.add(getTitle(2, "Development Timeline", indexInfo++, developmentPlan.getId(), false));
        subtitles.add(getTitle(3, "Development Expenses", indexInfo++, developmentPlan.getId(), false));
        developmentPlan.setTitles(subtitles);
        titles.add(developmentPlan);

        // Management takes 30, and Company Organisation, Management Team and Administrative
        // Expenses take 31 to 33.
        BusinessPlanTitleModel managementPlan = getTitle(9, "Management", indexInfo++, TITLE_PARENT, false);
        subtitles = new ArrayList<>();
        subtitles.add(getTitle(1, "Company Organisation", indexInfo++, managementPlan.getId(), false));
        subtitles.add(getTitle(2, "Management Team", indexInfo++, managementPlan.getId(), false));
        subtitles.add(getTitle(3, "Administrative Expenses", indexInfo++, managementPlan.getId(), false));
        managementPlan.setTitles(subtitles);
        titles.add(managementPlan);

        // Summary of Financials takes 34 and is free, like its five subsections at 35 to 39. In
        // the details model this title maps to the node returned by getSummaryOfFinancial.
        BusinessPlanTitleModel financialSummaryPlan = getTitle(10, "Summary of Financials", indexInfo++, TITLE_PARENT, true);
        subtitles = new ArrayList<>();
        subtitles.add(getTitle(1, "Financial Assumptions", indexInfo++, financialSummaryPlan.getId(), true));
        subtitles.add(getTitle(2, "Financial Forecast", indexInfo++, financialSummaryPlan.getId(), true));
        subtitles.add(getTitle(3, "Capital Requirements", indexInfo++, financialSummaryPlan.getId(), true));
        subtitles.add(getTitle(4, "Financial Risks", indexInfo++, financialSummaryPlan.getId(), true));
        subtitles.add(getTitle(5, "Exit Strategies", indexInfo++, financialSummaryPlan.getId(), true));
        financialSummaryPlan.setTitles(subtitles);
        titles.add(financialSummaryPlan);

        // Offering takes 40. Investment Requirements, Valuation of Business and Offer take 41 to
        // 43, leaving the counter at 44.
        BusinessPlanTitleModel offeringPlan = getTitle(11, "Offering", indexInfo++, TITLE_PARENT, false);
        subtitles = new ArrayList<>();
        subtitles.add(getTitle(1, "Investment Requirements", indexInfo++, offeringPlan.getId(), false));
        subtitles.add(getTitle(2, "Valuation of Business", indexInfo++, offeringPlan.getId(), false));
        subtitles.add(getTitle(3, "Offer", indexInfo++, offeringPlan.getId(), false));
        offeringPlan.setTitles(subtitles);
        titles.add(offeringPlan);

        // References reads index 44, the last entry, without advancing the counter because no
        // title follows it. If more titles pushed the counter past 44, getTitle would still build
        // them, but without guidance text.
        titles.add(getTitle(12, "References", indexInfo, TITLE_PARENT, false));

        // The list is set on the model only here, after all twelve sections are complete.
        businessPlanOverviewModel.setTitles(titles);

        // The caller gets a new, unshared tree on every call; this class caches no overview.
        return businessPlanOverviewModel;
    }

    /**
     * Creates one title with a fresh random id and copies the given parent id, free flag, order
     * and display text onto it. infoIndex selects its guidance text from titlesInfo. The caller
     * does the counting, so the same index can be passed twice, as it is for the two sections that
     * share guidance with their first subsection. An index outside 0 to 44, a negative one
     * included, throws inside the try, and the title is returned without its info set.
     */
    private static BusinessPlanTitleModel getTitle(int order, String text, int infoIndex, String parentId, boolean isFree) {
        BusinessPlanTitleModel businessPlanTitleModel = new BusinessPlanTitleModel();

        // A random UUID string for each title, so ids differ between calls and cannot be rebuilt.
        // Anything that stores a title id has to keep the tree it came from.
        businessPlanTitleModel.setId(UUID.randomUUID().toString());
        // Either TITLE_PARENT for a section or the section's own id for a subsection; getTitle
        // does not check which.
        businessPlanTitleModel.setParentId(parentId);
        // The flag is stored as given. Sections and their subsections receive the same value from
        // the caller.
        businessPlanTitleModel.setFree(isFree);
        // Position among siblings. It starts at 1 in each list, not across the whole tree.
        businessPlanTitleModel.setOrder(order);
        // This text is also the key used by saveValueToPlan, getValueFromPlan and
        // isSalesForecastTitle, so it is more than a display label.
        businessPlanTitleModel.setText(text);

        // Reads the guidance text by array index. An out-of-range index throws
        // ArrayIndexOutOfBoundsException, which the catch swallows. setInfo is then never called,
        // and the title keeps whatever info a new BusinessPlanTitleModel starts with.
        try {
            businessPlanTitleModel.setInfo(titlesInfo[infoIndex]);
        } catch (Exception ignored) {
        }

        // Returned without being added anywhere; the caller attaches it to a list.
        return businessPlanTitleModel;
    }


    /**
     * Compares the title text with Sales Forecast ignoring case, so sales forecast in lower case
     * matches here, even though both switches match only the exact spelling. A null text gives
     * false through StringUtils.equalsIgnoreCase, while a null title model throws
     * NullPointerException on getText.
     */
    public static boolean isSalesForecastTitle(BusinessPlanTitleModel businessPlanTitleModel) {
        return StringUtils.equalsIgnoreCase("Sales Forecast", businessPlanTitleModel.getText());
    }

    /**
     * Writes text and lastEditDate onto the details node chosen by the title's text. The model is
     * changed in place, so the returned reference is the same object the caller passed in. Section
     * titles write to the section node and subsection titles to their own child node, so a
     * section's text and its subsections' texts are stored separately. The one exception is
     * Industry and Marketplace Analysis.
     */
    public static BusinessPlanDetailsModel saveValueToPlan(BusinessPlanDetailsModel businessPlanDetailsModel, String text, String lastEditDate, BusinessPlanTitleModel businessPlanTitle) {

        // Nothing is written when the model or title is null, or when the text is null, empty or
        // only whitespace. Blank text therefore cannot overwrite a stored value through this
        // method, and the date stays as it was. For example, text made only of spaces returns the
        // model untouched, while text with a letter between spaces is stored with its spaces.
        if (businessPlanDetailsModel == null || businessPlanTitle == null || StringUtils.isBlank(text)) {
            return businessPlanDetailsModel;
        }
        // The match is on the exact, case-sensitive title text, not on the parent. Every title
        // text in the overview tree therefore has to be unique and spelled exactly as in
        // getBusinessPlanOverviewModel. Renaming a title there means renaming it in this switch,
        // in the one in getValueFromPlan, and in isSalesForecastTitle. A null title text throws
        // NullPointerException here, because that is what a String switch does on null.
        switch (businessPlanTitle.getText()) {
            // Each case sets text and date on the same node, reaching it through a new getter
            // chain each time. Every getter on the way must return a non-null node. If one returns
            // null, the first line throws NullPointerException before anything is written.
            case "Executive Summary":
                businessPlanDetailsModel.getExecutiveSummary().setText(text);
                businessPlanDetailsModel.getExecutiveSummary().setLastEditDate(lastEditDate);
                break;
            // Company Overview writes to the section node itself. The three subsection cases that
            // follow go one level deeper through getCompanyOverview(), so saving Mission Statement
            // leaves the Company Overview text unchanged.
            case "Company Overview":
                businessPlanDetailsModel.getCompanyOverview().setText(text);
                businessPlanDetailsModel.getCompanyOverview().setLastEditDate(lastEditDate);
                break;
            case "Mission Statement":
                // Subsections are reached through their section's getter, so the Company Overview
                // node has to exist before any of its subsections can be saved.
                businessPlanDetailsModel.getCompanyOverview().getMissionStatement().setText(text);
                businessPlanDetailsModel.getCompanyOverview().getMissionStatement().setLastEditDate(lastEditDate);
                break;
            case "Markets and Products":
                businessPlanDetailsModel.getCompanyOverview().getMarketsAndProducts().setText(text);
                businessPlanDetailsModel.getCompanyOverview().getMarketsAndProducts().setLastEditDate(lastEditDate);
                break;
            case "Objectives":
                businessPlanDetailsModel.getCompanyOverview().getObjectives().setText(text);
                businessPlanDetailsModel.getCompanyOverview().getObjectives().setLastEditDate(lastEditDate);
                break;
            // Product/Service Description is stored on its section node, even though the overview
            // gives it the same guidance text as Description. The two titles share guidance but
            // not stored text.
            case "Product/Service Description":
                businessPlanDetailsModel.getProductOrServiceDescription().setText(text);
                businessPlanDetailsModel.getProductOrServiceDescription().setLastEditDate(lastEditDate);
                break;
            // The key is the bare word Description. A subsection with that same text added to
            // another section would also write here, to the product description child.
            case "Description":
                businessPlanDetailsModel.getProductOrServiceDescription().getDescription().setText(text);
                businessPlanDetailsModel.getProductOrServiceDescription().getDescription().setLastEditDate(lastEditDate);
                break;
            case "Market Comparison":
                businessPlanDetailsModel.getProductOrServiceDescription().getMarketComparison().setText(text);
                businessPlanDetailsModel.getProductOrServiceDescription().getMarketComparison().setLastEditDate(lastEditDate);
                break;
            case "Proprietary Rights":
                businessPlanDetailsModel.getProductOrServiceDescription().getProprietaryRights().setText(text);
                businessPlanDetailsModel.getProductOrServiceDescription().getProprietaryRights().setLastEditDate(lastEditDate);
                break;
            case "Stage of Development":
                businessPlanDetailsModel.getProductOrServiceDescription().getStageOfDevelopment().setText(text);
                businessPlanDetailsModel.getProductOrServiceDescription().getStageOfDevelopment().setLastEditDate(lastEditDate);
                break;
            // Unlike the other sections, Industry and Marketplace Analysis writes to the Industry
            // Analysis child, exactly as the next case does. Saving under either title overwrites
            // the one stored value, and getValueFromPlan reads both titles from that same child.
            case "Industry and Marketplace Analysis":
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().setText(text);
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().setLastEditDate(lastEditDate);
                break;
            case "Industry Analysis":
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().setText(text);
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().setLastEditDate(lastEditDate);
                break;
            case "Marketplace Analysis":
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getMarketplaceAnalysis().setText(text);
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getMarketplaceAnalysis().setLastEditDate(lastEditDate);
                break;
            case "Customer Analysis":
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCustomerAnalysis().setText(text);
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCustomerAnalysis().setLastEditDate(lastEditDate);
                break;
            case "Competitor Analysis":
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCompetitorAnalysis().setText(text);
                businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCompetitorAnalysis().setLastEditDate(lastEditDate);
                break;
            case "Marketing and Sales Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().setLastEditDate(lastEditDate);
                break;
            case "Target Market Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getTargetMarketStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getTargetMarketStrategy().setLastEditDate(lastEditDate);
                break;
            case "Product/Service Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getProductOrServiceStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getProductOrServiceStrategy().setLastEditDate(lastEditDate);
                break;
            case "Pricing Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getPricingStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getPricingStrategy().setLastEditDate(lastEditDate);
                break;
            case "Distribution Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getDistributionStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getDistributionStrategy().setLastEditDate(lastEditDate);
                break;
            case "Advertising and Promotion Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getAdvertisingAndPromotionStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getAdvertisingAndPromotionStrategy().setLastEditDate(lastEditDate);
                break;
            case "Sales Strategy":
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getSalesStrategy().setText(text);
                businessPlanDetailsModel.getMarketingAndSalesStrategy().getSalesStrategy().setLastEditDate(lastEditDate);
                break;
            // Only the text and date of the forecast node are set; this method touches nothing
            // else on it.
            case "Sales Forecast":
                businessPlanDetailsModel.getSalesForecast().setText(text);
                businessPlanDetailsModel.getSalesForecast().setLastEditDate(lastEditDate);
                break;
            case "Operations":
                businessPlanDetailsModel.getOperations().setText(text);
                businessPlanDetailsModel.getOperations().setLastEditDate(lastEditDate);
                break;
            case "Operations Strategy":
                businessPlanDetailsModel.getOperations().getOperationsStrategy().setText(text);
                businessPlanDetailsModel.getOperations().getOperationsStrategy().setLastEditDate(lastEditDate);
                break;
            case "Scope of Operations":
                businessPlanDetailsModel.getOperations().getScopeOfOperations().setText(text);
                businessPlanDetailsModel.getOperations().getScopeOfOperations().setLastEditDate(lastEditDate);
                break;
            case "Ongoing Operations":
                businessPlanDetailsModel.getOperations().getOngoingOperations().setText(text);
                businessPlanDetailsModel.getOperations().getOngoingOperations().setLastEditDate(lastEditDate);
                break;
            case "Operating Expenses":
                businessPlanDetailsModel.getOperations().getOperatingExpenses().setText(text);
                businessPlanDetailsModel.getOperations().getOperatingExpenses().setLastEditDate(lastEditDate);
                break;
            // Development is the section node reached through getDevelopment(). Stage of
            // Development is a different key and writes under the product description node
            // instead.
            case "Development":
                businessPlanDetailsModel.getDevelopment().setText(text);
                businessPlanDetailsModel.getDevelopment().setLastEditDate(lastEditDate);
                break;
            case "Development Strategy":
                businessPlanDetailsModel.getDevelopment().getDevelopmentStrategy().setText(text);
                businessPlanDetailsModel.getDevelopment().getDevelopmentStrategy().setLastEditDate(lastEditDate);
                break;
            case "Development Timeline":
                businessPlanDetailsModel.getDevelopment().getDevelopmentTimeline().setText(text);
                businessPlanDetailsModel.getDevelopment().getDevelopmentTimeline().setLastEditDate(lastEditDate);
                break;
            case "Development Expenses":
                businessPlanDetailsModel.getDevelopment().getDevelopmentExpenses().setText(text);
                businessPlanDetailsModel.getDevelopment().getDevelopmentExpenses().setLastEditDate(lastEditDate);
                break;
            case "Management":
                businessPlanDetailsModel.getManagement().setText(text);
                businessPlanDetailsModel.getManagement().setLastEditDate(lastEditDate);
                break;
            case "Company Organisation":
                businessPlanDetailsModel.getManagement().getCompanyOrganisation().setText(text);
                businessPlanDetailsModel.getManagement().getCompanyOrganisation().setLastEditDate(lastEditDate);
                break;
            case "Management Team":
                businessPlanDetailsModel.getManagement().getManagementTeam().setText(text);
                businessPlanDetailsModel.getManagement().getManagementTeam().setLastEditDate(lastEditDate);
                break;
            case "Administrative Expenses":
                businessPlanDetailsModel.getManagement().getAdministrativeExpenses().setText(text);
                businessPlanDetailsModel.getManagement().getAdministrativeExpenses().setLastEditDate(lastEditDate);
                break;
            // The node name, getSummaryOfFinancial, differs from the title text. The link between
            // them exists only in this switch and its twin in getValueFromPlan.
            case "Summary of Financials":
                businessPlanDetailsModel.getSummaryOfFinancial().setText(text);
                businessPlanDetailsModel.getSummaryOfFinancial().setLastEditDate(lastEditDate);
                break;
            case "Financial Assumptions":
                businessPlanDetailsModel.getSummaryOfFinancial().getFinancialAssumptions().setText(text);
                businessPlanDetailsModel.getSummaryOfFinancial().getFinancialAssumptions().setLastEditDate(lastEditDate);
                break;
            case "Financial Forecast":
                businessPlanDetailsModel.getSummaryOfFinancial().getFinancialForecast().setText(text);
                businessPlanDetailsModel.getSummaryOfFinancial().getFinancialForecast().setLastEditDate(lastEditDate);
                break;
            case "Capital Requirements":
                businessPlanDetailsModel.getSummaryOfFinancial().getCapitalRequirements().setText(text);
                businessPlanDetailsModel.getSummaryOfFinancial().getCapitalRequirements().setLastEditDate(lastEditDate);
                break;
            case "Financial Risks":
                businessPlanDetailsModel.getSummaryOfFinancial().getFinancialRisks().setText(text);
                businessPlanDetailsModel.getSummaryOfFinancial().getFinancialRisks().setLastEditDate(lastEditDate);
                break;
            case "Exit Strategies":
                businessPlanDetailsModel.getSummaryOfFinancial().getExitStrategies().setText(text);
                businessPlanDetailsModel.getSummaryOfFinancial().getExitStrategies().setLastEditDate(lastEditDate);
                break;
            case "Offering":
                businessPlanDetailsModel.getOffering().setText(text);
                businessPlanDetailsModel.getOffering().setLastEditDate(lastEditDate);
                break;
            case "Investment Requirements":
                businessPlanDetailsModel.getOffering().getInvestmentRequirements().setText(text);
                businessPlanDetailsModel.getOffering().getInvestmentRequirements().setLastEditDate(lastEditDate);
                break;
            case "Valuation of Business":
                businessPlanDetailsModel.getOffering().getValuationOfBusiness().setText(text);
                businessPlanDetailsModel.getOffering().getValuationOfBusiness().setLastEditDate(lastEditDate);
                break;
            // Offer and Offering are separate keys: Offer writes to a child of the offering node,
            // and Offering writes to the node itself.
            case "Offer":
                businessPlanDetailsModel.getOffering().getOffer().setText(text);
                businessPlanDetailsModel.getOffering().getOffer().setLastEditDate(lastEditDate);
                break;
            case "References":
                businessPlanDetailsModel.getReferences().setText(text);
                businessPlanDetailsModel.getReferences().setLastEditDate(lastEditDate);
                break;
            // A title text that is not listed falls through to here, including one that differs
            // only in case or spacing from a listed title. The model comes back unchanged and no
            // error is raised.
            default:
                break;
        }
        // Same reference as the argument, so a caller still holding the old reference also sees
        // the new values.
        return businessPlanDetailsModel;
    }

    /**
     * Reads the text and last edit date of the node that matches the title and copies them into a
     * new BusinessPlanDetailsBase, so the caller gets a separate holder, not the stored node. The
     * cases match saveValueToPlan one for one, so any title the save method writes is read back
     * from the same place. The details model is only read, never changed.
     */
    public static BusinessPlanDetailsBase getValueFromPlan(BusinessPlanDetailsModel businessPlanDetailsModel, BusinessPlanTitleModel businessPlanTitle) {

        // Created before the null checks, so even the early return hands back a non-null object.
        BusinessPlanDetailsBase businessPlanDetailsBase = new BusinessPlanDetailsBase();
        // With a null model or title, the holder is returned before setText and setLastEditDate
        // are called. Its fields are then whatever a new BusinessPlanDetailsBase starts with, not
        // the empty strings below.
        if (businessPlanDetailsModel == null || businessPlanTitle == null) {
            return businessPlanDetailsBase;
        }

        // These empty-string defaults survive only when the title text matches no case. Every
        // matched case replaces both with whatever the node returns, null included.
        String text = StringUtils.EMPTY;
        String date = StringUtils.EMPTY;
        // Unlike the save method there is no blank check, so a stored blank or null value is
        // passed through as it is. A null title text throws NullPointerException here, before any
        // default is copied.
        switch (businessPlanTitle.getText()) {
            case "Executive Summary":
                text = businessPlanDetailsModel.getExecutiveSummary().getText();
                date = businessPlanDetailsModel.getExecutiveSummary().getLastEditDate();
                break;
            case "Company Overview":
                text = businessPlanDetailsModel.getCompanyOverview().getText();
                date = businessPlanDetailsModel.getCompanyOverview().getLastEditDate();
                break;
            case "Mission Statement":
                text = businessPlanDetailsModel.getCompanyOverview().getMissionStatement().getText();
                date = businessPlanDetailsModel.getCompanyOverview().getMissionStatement().getLastEditDate();
                break;
            case "Markets and Products":
                text = businessPlanDetailsModel.getCompanyOverview().getMarketsAndProducts().getText();
                date = businessPlanDetailsModel.getCompanyOverview().getMarketsAndProducts().getLastEditDate();
                break;
            case "Objectives":
                text = businessPlanDetailsModel.getCompanyOverview().getObjectives().getText();
                date = businessPlanDetailsModel.getCompanyOverview().getObjectives().getLastEditDate();
                break;
            case "Product/Service Description":
                text = businessPlanDetailsModel.getProductOrServiceDescription().getText();
                date = businessPlanDetailsModel.getProductOrServiceDescription().getLastEditDate();
                break;
            case "Description":
                text = businessPlanDetailsModel.getProductOrServiceDescription().getDescription().getText();
                date = businessPlanDetailsModel.getProductOrServiceDescription().getDescription().getLastEditDate();
                break;
            case "Market Comparison":
                text = businessPlanDetailsModel.getProductOrServiceDescription().getMarketComparison().getText();
                date = businessPlanDetailsModel.getProductOrServiceDescription().getMarketComparison().getLastEditDate();
                break;
            case "Proprietary Rights":
                text = businessPlanDetailsModel.getProductOrServiceDescription().getProprietaryRights().getText();
                date = businessPlanDetailsModel.getProductOrServiceDescription().getProprietaryRights().getLastEditDate();
                break;
            case "Stage of Development":
                text = businessPlanDetailsModel.getProductOrServiceDescription().getStageOfDevelopment().getText();
                date = businessPlanDetailsModel.getProductOrServiceDescription().getStageOfDevelopment().getLastEditDate();
                break;
            // Reads the Industry Analysis child, matching the write in saveValueToPlan. For the
            // same model, this title and Industry Analysis therefore return the same text and
            // date.
            case "Industry and Marketplace Analysis":
                text = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().getText();
                date = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().getLastEditDate();
                break;
            case "Industry Analysis":
                text = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().getText();
                date = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getIndustryAnalysis().getLastEditDate();
                break;
            case "Marketplace Analysis":
                text = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getMarketplaceAnalysis().getText();
                date = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getMarketplaceAnalysis().getLastEditDate();
                break;
            case "Customer Analysis":
                text = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCustomerAnalysis().getText();
                date = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCustomerAnalysis().getLastEditDate();
                break;
            case "Competitor Analysis":
                text = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCompetitorAnalysis().getText();
                date = businessPlanDetailsModel.getIndustryAndMarketplaceAnalysis().getCompetitorAnalysis().getLastEditDate();
                break;
            case "Marketing and Sales Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getLastEditDate();
                break;
            case "Target Market Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getTargetMarketStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getTargetMarketStrategy().getLastEditDate();
                break;
            case "Product/Service Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getProductOrServiceStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getProductOrServiceStrategy().getLastEditDate();
                break;
            case "Pricing Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getPricingStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getPricingStrategy().getLastEditDate();
                break;
            case "Distribution Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getDistributionStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getDistributionStrategy().getLastEditDate();
                break;
            case "Advertising and Promotion Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getAdvertisingAndPromotionStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getAdvertisingAndPromotionStrategy().getLastEditDate();
                break;
            case "Sales Strategy":
                text = businessPlanDetailsModel.getMarketingAndSalesStrategy().getSalesStrategy().getText();
                date = businessPlanDetailsModel.getMarketingAndSalesStrategy().getSalesStrategy().getLastEditDate();
                break;
            case "Sales Forecast":
                text = businessPlanDetailsModel.getSalesForecast().getText();
                date = businessPlanDetailsModel.getSalesForecast().getLastEditDate();
                break;
            case "Operations":
                text = businessPlanDetailsModel.getOperations().getText();
                date = businessPlanDetailsModel.getOperations().getLastEditDate();
                break;
            case "Operations Strategy":
                text = businessPlanDetailsModel.getOperations().getOperationsStrategy().getText();
                date = businessPlanDetailsModel.getOperations().getOperationsStrategy().getLastEditDate();
                break;
            case "Scope of Operations":
                text = businessPlanDetailsModel.getOperations().getScopeOfOperations().getText();
                date = businessPlanDetailsModel.getOperations().getScopeOfOperations().getLastEditDate();
                break;
            case "Ongoing Operations":
                text = businessPlanDetailsModel.getOperations().getOngoingOperations().getText();
                date = businessPlanDetailsModel.getOperations().getOngoingOperations().getLastEditDate();
                break;
            case "Operating Expenses":
                text = businessPlanDetailsModel.getOperations().getOperatingExpenses().getText();
                date = businessPlanDetailsModel.getOperations().getOperatingExpenses().getLastEditDate();
                break;
            case "Development":
                text = businessPlanDetailsModel.getDevelopment().getText();
                date = businessPlanDetailsModel.getDevelopment().getLastEditDate();
                break;
            case "Development Strategy":
                text = businessPlanDetailsModel.getDevelopment().getDevelopmentStrategy().getText();
                date = businessPlanDetailsModel.getDevelopment().getDevelopmentStrategy().getLastEditDate();
                break;
            case "Development Timeline":
                text = businessPlanDetailsModel.getDevelopment().getDevelopmentTimeline().getText();
                date = businessPlanDetailsModel.getDevelopment().getDevelopmentTimeline().getLastEditDate();
                break;
            case "Development Expenses":
                text = businessPlanDetailsModel.getDevelopment().getDevelopmentExpenses().getText();
                date = businessPlanDetailsModel.getDevelopment().getDevelopmentExpenses().getLastEditDate();
                break;
            case "Management":
                text = businessPlanDetailsModel.getManagement().getText();
                date = businessPlanDetailsModel.getManagement().getLastEditDate();
                break;
            case "Company Organisation":
                text = businessPlanDetailsModel.getManagement().getCompanyOrganisation().getText();
                date = businessPlanDetailsModel.getManagement().getCompanyOrganisation().getLastEditDate();
                break;
            case "Management Team":
                text = businessPlanDetailsModel.getManagement().getManagementTeam().getText();
                date = businessPlanDetailsModel.getManagement().getManagementTeam().getLastEditDate();
                break;
            case "Administrative Expenses":
                text = businessPlanDetailsModel.getManagement().getAdministrativeExpenses().getText();
                date = businessPlanDetailsModel.getManagement().getAdministrativeExpenses().getLastEditDate();
                break;
            case "Summary of Financials":
                text = businessPlanDetailsModel.getSummaryOfFinancial().getText();
                date = businessPlanDetailsModel.getSummaryOfFinancial().getLastEditDate();
                break;
            case "Financial Assumptions":
                text = businessPlanDetailsModel.getSummaryOfFinancial().getFinancialAssumptions().getText();
                date = businessPlanDetailsModel.getSummaryOfFinancial().getFinancialAssumptions().getLastEditDate();
                break;
            case "Financial Forecast":
                text = businessPlanDetailsModel.getSummaryOfFinancial().getFinancialForecast().getText();
                date = businessPlanDetailsModel.getSummaryOfFinancial().getFinancialForecast().getLastEditDate();
                break;
            case "Capital Requirements":
                text = businessPlanDetailsModel.getSummaryOfFinancial().getCapitalRequirements().getText();
                date = businessPlanDetailsModel.getSummaryOfFinancial().getCapitalRequirements().getLastEditDate();
                break;
            case "Financial Risks":
                text = businessPlanDetailsModel.getSummaryOfFinancial().getFinancialRisks().getText();
                date = businessPlanDetailsModel.getSummaryOfFinancial().getFinancialRisks().getLastEditDate();
                break;
            case "Exit Strategies":
                text = businessPlanDetailsModel.getSummaryOfFinancial().getExitStrategies().getText();
                date = businessPlanDetailsModel.getSummaryOfFinancial().getExitStrategies().getLastEditDate();
                break;
            case "Offering":
                text = businessPlanDetailsModel.getOffering().getText();
                date = businessPlanDetailsModel.getOffering().getLastEditDate();
                break;
            case "Investment Requirements":
                text = businessPlanDetailsModel.getOffering().getInvestmentRequirements().getText();
                date = businessPlanDetailsModel.getOffering().getInvestmentRequirements().getLastEditDate();
                break;
            case "Valuation of Business":
                text = businessPlanDetailsModel.getOffering().getValuationOfBusiness().getText();
                date = businessPlanDetailsModel.getOffering().getValuationOfBusiness().getLastEditDate();
                break;
            // Offer reads the child of the offering node, while Offering just above reads the node
            // itself, the same split as in the save switch.
            case "Offer":
                text = businessPlanDetailsModel.getOffering().getOffer().getText();
                date = businessPlanDetailsModel.getOffering().getOffer().getLastEditDate();
                break;
            case "References":
                text = businessPlanDetailsModel.getReferences().getText();
                date = businessPlanDetailsModel.getReferences().getLastEditDate();
                break;
            // No match: text and date stay empty strings. The caller cannot tell an unknown title
            // from a matched title whose node holds empty strings.
            default:
                break;
        }
        // Both fields are set together, so the returned text and date always come from the same
        // node, or are both the empty defaults.
        businessPlanDetailsBase.setText(text);
        businessPlanDetailsBase.setLastEditDate(date);

        // A new holder on every call, so changing it does not change the details model.
        return businessPlanDetailsBase;
    }

    /**
     * Turns a saved plan's serialized details string back into a BusinessPlanDetailsModel, and
     * never returns null. Any failure ends in a new BusinessPlanDetailsModel: a null
     * businessPlanModel, a decoding error, or a decoded object of another type. Callers therefore
     * cannot tell a plan with nothing stored from one whose stored details could not be read.
     */
    public static BusinessPlanDetailsModel getSavedBusinessPlanValues(BusinessPlanModel businessPlanModel) {
        // Starts as null, so that both a failed decode and a decode that yields null reach the
        // fallback below.
        BusinessPlanDetailsModel businessPlanDetailsModel = null;
        try {
            // getDetails is called inside the try, so a null businessPlanModel throws
            // NullPointerException here and is caught. The cast is also inside the try, so a
            // decoded object that is not a BusinessPlanDetailsModel throws ClassCastException and
            // is caught the same way.
            businessPlanDetailsModel = (BusinessPlanDetailsModel) AppUtils.decodeFromString(businessPlanModel.getDetails());
        } catch (Exception e) {
            // The error is only printed to standard error. It is not rethrown, and the caller gets
            // the fallback model.
            e.printStackTrace();
        }
        // Reached with null after any caught exception, or when decoding itself returns null.
        if (businessPlanDetailsModel == null) {
            businessPlanDetailsModel = new BusinessPlanDetailsModel();
        }
        // A model built here by the fallback is not written back into businessPlanModel; this
        // method leaves the stored details string as it was.
        return businessPlanDetailsModel;
    }
}
