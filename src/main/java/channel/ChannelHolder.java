/*
 * Builds one transport.Channel from a host and an implementation in the constructor and exposes it
 * publicly.
 */
package channel;

import transport.ChannelSupport;

public final class ChannelHolder {

    public transport.Channel channel;

    public ChannelHolder(host.Host host, ChannelSupport.Implementation imp) {
        channel = new transport.Channel(host, imp);
    }
   
}
