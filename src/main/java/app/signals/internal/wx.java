/*
 * Provider that builds the set of signal sources. It returns an empty set when the JSON provider
 * yields null. Otherwise it returns a one-element set that wraps the px source with the ht1 held
 * in en.a.
 */
package app.signals.internal;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class wx implements u92 {
  public final aa2<px> a;
  public final aa2<JSONObject> b;

  @Override
  public final Object a() {

    // The px is fetched even when the set ends up empty.
    px signalsProvider = this.a.a();
    ht1 executorService = en.a;
    // Throws NullPointerException with this message if en.a is null, and this happens before the
    // JSON is read.
    Objects.requireNonNull(executorService,
        "Cannot return null from a non-@Nullable @Provides method");
    Set set;
    JSONObject signalsJson = (JSONObject) b.a();
    // Example: a null JSON gives an empty set, while any non-null object, even an empty one, gives
    // a singleton.
    if (signalsJson == null) {
      set = Collections.emptySet();
    } else {

      set = Collections.singleton(new qa0<>(signalsProvider, executorService));
    }

    Objects.requireNonNull(set, "Cannot return null from a non-@Nullable @Provides method");

    return set;
  }

  public wx(aa2<px> signalsSource, aa2<Executor> executor,
      aa2<JSONObject> jsonSource) {
    this.a = signalsSource;
    this.b = jsonSource;
  }
}
