package core;

/**
 * Receives the recharge report figures, each as display text: the commission earned, then the
 * recharge amount and the number of recharges for today, yesterday, this month and last month.
 */
public interface RechargeSummaryListener {
    void showSummary(String commissionEarned, String todaysRechargeAmount, String todaysTotalRecharge,
                     String yesterdaysRechargeAmount, String yesterdaysTotalRecharge, String thisMonthRechargeAmount,
                     String thisMonthTotalRecharge, String lastMonthRechargeAmount, String lastMonthTotalRecharge);
}
