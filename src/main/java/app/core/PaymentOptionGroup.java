/*
 * A plain holder that groups payment options under one id, label and type integer. Its public
 * fields are set by the constructor but are not final.
 */
package app.core;

import com.fennotro.data.PaymentOption;

import java.util.ArrayList;

public final class PaymentOptionGroup {
    public Integer optionId;
    public String label;
    public Integer type;
    public ArrayList<PaymentOption> options;

    public PaymentOptionGroup(Integer optionId, String label, Integer type, ArrayList<PaymentOption> options) {
        this.optionId = optionId;
        this.label = label;
        this.type = type;
        this.options = options;
    }
}
