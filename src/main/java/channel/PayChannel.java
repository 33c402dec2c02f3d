package channel;

/**
 * A store payment channel.
 */
public interface PayChannel {

    /**
     * True when this store can take payments on the device.
     */
    boolean isSupported();
}
