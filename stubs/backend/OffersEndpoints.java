// Part of the backend stand-in (see Backend.java): the offers list that OffersActivity's refresh
// button asks for again (GET_OFFERS). It answers what OFFERSURL answers: the dashboard's current
// offers, as a bare array of {banner, offer_type, service_id, service, type}.
package backend;

final class OffersEndpoints {

    private OffersEndpoints() {
    }

    static void register(Backend b) {
        b.handlers.put("get_offers", req -> {
            b.authenticate(req);
            return b.home.getJSONArray("offers").toString();
        });
    }
}
