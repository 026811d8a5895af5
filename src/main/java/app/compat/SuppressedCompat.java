package app.compat;

import com.google.firebase.crashlytics.internal.common.i0_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SuppressedCompat {
    /**
     * Adds exception to cause through reflection. Where addSuppressed was not found, the call does
     * nothing.
     */
    public void addSuppressedSafely(Throwable cause, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        i0_2.g(cause, "cause");
        Method method = AddSuppressedHolder.addSuppressedMethod;
        if (method != null) {
            method.invoke(cause, new Object[]{exception});
        }
    }

    /**
     * The lookup runs once, when this holder class is first used.
     */
    public static final class AddSuppressedHolder {

        public static final Method addSuppressedMethod;

        static {
            // getMethods returns public methods only, inherited ones included.
            Method[] methods = Throwable.class.getMethods();
            i0_2.e(methods, "throwableMethods");
            int length = methods.length;
            int i = 0;
            Method found = null;
            while (true) {
                if (i >= length) {
                    found = null;
                    break;
                }
                Method candidate = methods[i];
                i0_2.e(candidate, "it");
                if (i0_2.a(candidate.getName(), "addSuppressed")) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    i0_2.e(parameterTypes, "it.parameterTypes");
                    // Only the overload taking exactly one Throwable is accepted.
                    if (parameterTypes.length == 1 && i0_2.a(parameterTypes[0], Throwable.class)) {
                        found = candidate;
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = found;
            for (Method method : methods) {
                i0_2.e(method, "it");
                if (i0_2.a(method.getName(), "getSuppressed")) {
                    break;
                }
            }
        }
    }
}
