package app.core;

/**
 * One offer banner: its image, heading and text, the service it leads to and whether it is an
 * ONLINE (wallet top-up) or OFFLINE (service) offer.
 */
public class OfferItem {
    public String banner;
    public String imageUrl;
    public String title;
    public String description;
    public String serviceId;
    public String serviceName;
    public String offerType;
    public String type;

    /**
     * The image is kept both as the banner and as the image URL; the offer type is kept both as
     * offerType and as type, the names the screens read.
     */
    public OfferItem(String image, String title, String description, String serviceId, String serviceName, String offerType) {
        this.banner = image;
        this.imageUrl = image;
        this.title = title;
        this.description = description;
        this.serviceId = serviceId;
        this.serviceName = serviceName;
        this.offerType = offerType;
        this.type = offerType;
    }
}
