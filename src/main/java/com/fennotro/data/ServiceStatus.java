/*
 * Serializable record of one service's name, optional id, optional image and on/off status. It
 * also has two static linear lookups by exact name over a list of these records.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceStatus implements Serializable {
    public String service_name;
    public String service_id;
    public String image;
    public Boolean status;

    /**
     * The two- and three-argument constructors leave image null. The two-argument one also leaves
     * service_id null.
     */
    public ServiceStatus(String service_name, Boolean status) {
        this.service_name = service_name;
        this.status = status;
        this.image = null;
    }

    public ServiceStatus(String service_name, Boolean status, String service_id) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = null;
    }

    public ServiceStatus(String service_name, Boolean status, String service_id, String image) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
        this.image = image;
    }

    public String getService_name() {
        return service_name;
    }
    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_id() {
        return service_id;
    }
    public void setService_id(String service_id) {this.service_id = service_id;}

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getStatus() {
        return status;
    }
    public void setStatus(Boolean status) {
        this.status = status;
    }

    /**
     * Returns the first record whose name equals serviceName exactly, or null for an empty list or
     * when no name matches. Example: looking up "DTH" in a list without it gives null.
     */
    public static ServiceStatus getService(String serviceName, ArrayList<ServiceStatus> servicesStatus) {
        ServiceStatus service = null;
        for (ServiceStatus serviceStatus: servicesStatus) {
            if (serviceStatus.getService_name().equals(serviceName)) {
                service = serviceStatus;
                break;
            }
        }
        return service;
    }

    /**
     * Returns the first match's stored status, which is null if it was built with null. When
     * nothing matches, including for an empty list, it returns false, so a missing service reads
     * as off.
     */
    public static Boolean getServiceStatus(String serviceName, ArrayList<ServiceStatus> servicesStatus) {
        Boolean status = false;
        for (ServiceStatus serviceStatus: servicesStatus) {
            if (serviceStatus.getService_name().equals(serviceName)) {
                status = serviceStatus.getStatus();
                break;
            }
        }
        return status;
    }
}
