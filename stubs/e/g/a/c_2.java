// Small replacement for the permission helper's callback, kept under the obfuscated name the
// code calls (e.g.a.c_2): b = granted, a = denied.
package e.g.a;

import java.util.List;

public interface c_2 {
    void b(List<String> granted, boolean all);

    default void a(List<String> denied, boolean never) {
    }
}
