/*
 * Supplies the policy name round_robin and builds a new RoundRobinBalancer for each helper passed
 * to a, while c and d do nothing.
 */
package balancer;

import io.grpc.b0_2;
import io.grpc.c0_2;
import io.grpc.i0_2;

public final class RoundRobinProvider extends c0_2 {

    public static final int INDEX = 0;

    @Override
    public final void c() {}

    @Override
    public final void d() {}

    @Override
    public final String b() {
        return "round_robin";
    }

    @Override
    public final b0_2 a(b0_2.d_2 helper) {
        return new RoundRobinBalancer(helper);
    }

    @Override
    public final i0_2.b_2 e() {
        return new i0_2.b_2("no service config");
    }

}
