/*
 * Calls Throwable.addSuppressed through reflection so that one exception can be attached to
 * another as suppressed. The Method is looked up once and cached in a static field of
 * AddSuppressedHolder. If no public addSuppressed(Throwable) is found, that field is null and
 * addSuppressedSafely does nothing.
 */
package app.compat;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SuppressedCompat {
    /**
     * cause must be non-null, or Kotlin's parameter check throws. Failures inside the call come
     * back wrapped in InvocationTargetException, for example the IllegalArgumentException thrown
     * when exception is cause itself.
     */
    public void addSuppressedSafely(Throwable cause, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        Intrinsics.checkNotNullParameter(cause, "cause");
        Method method = AddSuppressedHolder.addSuppressedMethod;
        if (method != null) {
            method.invoke(cause, new Object[]{exception});
        }
    }

    /**
     * Holder idiom: the JVM runs the static block once, when the field is first read, so the
     * lookup costs nothing until it is used.
     */
    public static final class AddSuppressedHolder {

        public static final Method addSuppressedMethod;

        static {
            Method[] methods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");
            int length = methods.length;
            int i = 0;
            Method found = null;
            while (true) {
                if (i >= length) {
                    found = null;
                    break;
                }
                Method candidate = methods[i];
                Intrinsics.checkNotNullExpressionValue(candidate, "it");
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // Only an overload taking exactly one Throwable parameter matches.
                    if (parameterTypes.length == 1 && Intrinsics.areEqual(parameterTypes[0], Throwable.class)) {
                        found = candidate;
                        break;
                    }
                }
                i++;
            }
            addSuppressedMethod = found;
            for (Method method : methods) {
                Intrinsics.checkNotNullExpressionValue(method, "it");
                if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
                    break;
                }
            }
        }
    }
}
