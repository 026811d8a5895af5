package device;

public interface ValueListener {

    /**
     * The boxed parameters allow null, so implementations must check before unboxing.
     */
    void onValue(int status, Boolean tTvVal,
                 Double tTmpVal);

}
