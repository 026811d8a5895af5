package app.core;

public interface FlagsListener2 {
    void onFlagsChanged(boolean dmt, boolean aeps, boolean matm);
}
