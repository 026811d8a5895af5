package com.fennotro.services;

import java.io.Serializable;

/**
 * One input parameter of a dynamic service operator: the label shown (paramName), the key sent to
 * the backend (backendName), the kind of field ("text", "select", "date" or "hidden") and its
 * rules. Flags are the strings "1" (on) or "0" (off). bill_fetch and bill_pay hold the date format
 * the backend wants for a date field in the bill fetch and in the payment. value holds what the
 * user entered, once the screen has saved it; it is empty before then.
 */
public class ServiceParametersDetails implements Serializable {
    public String paramName;
    public String backendName;
    public String field;
    public String required;
    public String maxlength;
    public String is_number;
    public String extra_parameter;
    public String operator_check;
    public String bill_fetch;
    public String bill_pay;
    public String capital;
    public String value = "";

    public ServiceParametersDetails(String paramName, String backendName, String field, String required, String maxlength, String is_number, String extra_parameter, String operator_check, String bill_fetch, String bill_pay, String capital) {
        this.paramName = paramName;
        this.backendName = backendName;
        this.field = field;
        this.required = required;
        this.maxlength = maxlength;
        this.is_number = is_number;
        this.extra_parameter = extra_parameter;
        this.operator_check = operator_check;
        this.bill_fetch = bill_fetch;
        this.bill_pay = bill_pay;
        this.capital = capital;
    }

    public String getParamName() {
        return paramName;
    }

    public String getBackendName() {
        return backendName;
    }

    public String getField() {
        return field;
    }

    public String getRequired() {
        return required;
    }

    public String getMaxlength() {
        return maxlength;
    }

    public String getIs_number() {
        return is_number;
    }

    public String getExtra_parameter() {
        return extra_parameter;
    }

    public String getOperator_check() {
        return operator_check;
    }

    public String getBill_fetch() {
        return bill_fetch;
    }

    public String getBill_pay() {
        return bill_pay;
    }

    public String getCapital() {
        return capital;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
