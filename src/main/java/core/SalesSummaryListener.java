package core;

/**
 * Receives the sales summary of the signed-in retailer: for today, this month and last month, a
 * label, the sales value and the profit value of each.
 */
public interface SalesSummaryListener {
    void setSalesSummary(String toDateSalesString, String toDateSalesValue, String toDateProfitValue, String thisMonthSalesString, String thisMonthProfitValue, String thisMonthSalesValue, String lastMonthSalesString, String lastMonthSalesValue, String lastMonthProfitValue);
}
