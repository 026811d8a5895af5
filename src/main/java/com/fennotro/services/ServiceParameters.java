package com.fennotro.services;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The settings of one operator of a dynamic service, as sent by OPERATOR_PARAMETERS: which extra
 * buttons it offers (plans, R offers, bill fetch, promo codes), whether the amount may be edited,
 * the remarks to show, the customer care number and the list of input parameters. Flags are the
 * strings "1" (on) or "0" (off), as the backend sends them. The whole object is handed to
 * ServiceConfirm as a Serializable extra, with the typed values stored in its parameters.
 */
public class ServiceParameters implements Serializable {
    public String operator_id;
    public String operator_name;
    public String operator_code;
    public String service_id;
    public String icon;
    public String has_plan;
    public String has_roffer;
    public String has_promo;
    public String has_bill;
    public String status;
    public ArrayList<ServiceParametersDetails> paramsList;
    /**
     * JSON text naming extra screens the operator offers, e.g. {"heavyRefresh":"1"}.
     */
    public String services;
    public String amount_editable;
    public String plan_sheet;
    public String operator_remark;
    public String amount_remark;
    public String customer_care;

    public ServiceParameters(String operator_id, String operator_name, String operator_code, String service_id, String icon, String has_plan, String has_roffer, String has_promo, String has_bill, String status, ArrayList<ServiceParametersDetails> paramsList, String services, String amount_editable, String plan_sheet, String operator_remark, String amount_remark, String customer_care) {
        this.operator_id = operator_id;
        this.operator_name = operator_name;
        this.operator_code = operator_code;
        this.service_id = service_id;
        this.icon = icon;
        this.has_plan = has_plan;
        this.has_roffer = has_roffer;
        this.has_promo = has_promo;
        this.has_bill = has_bill;
        this.status = status;
        this.paramsList = paramsList;
        this.services = services;
        this.amount_editable = amount_editable;
        this.plan_sheet = plan_sheet;
        this.operator_remark = operator_remark;
        this.amount_remark = amount_remark;
        this.customer_care = customer_care;
    }

    public String getOperator_id() {
        return operator_id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getOperator_code() {
        return operator_code;
    }

    public String getService_id() {
        return service_id;
    }

    public String getIcon() {
        return icon;
    }

    public String getHas_plan() {
        return has_plan;
    }

    public String getHas_roffer() {
        return has_roffer;
    }

    public String getHas_promo() {
        return has_promo;
    }

    public String getHas_bill() {
        return has_bill;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<ServiceParametersDetails> getParamsList() {
        return paramsList;
    }

    public void setParamsList(ArrayList<ServiceParametersDetails> paramsList) {
        this.paramsList = paramsList;
    }

    public String getServices() {
        return services;
    }

    public String getAmount_editable() {
        return amount_editable;
    }

    public String getPlan_sheet() {
        return plan_sheet;
    }

    public String getOperator_remark() {
        return operator_remark;
    }

    public String getAmount_remark() {
        return amount_remark;
    }

    public String getCustomer_care() {
        return customer_care;
    }
}
