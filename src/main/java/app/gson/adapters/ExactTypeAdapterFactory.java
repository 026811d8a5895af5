package app.gson.adapters;

/**
 * Matches a token only when its raw type is exactly type or otherType. Subclasses of either are
 * not matched, unlike the hierarchy factory.
 */
public final class ExactTypeAdapterFactory
  implements com.google.gson.s_2
{
  public final Class type;
  public final Class otherType;
  public final com.google.gson.r_2 adapter;
  
  public ExactTypeAdapterFactory(Class type, Class otherType, com.google.gson.r_2 adapter)
  {
    this.type = type;
    this.otherType = otherType;
    this.adapter = adapter;
  }
  
  @Override
  public final <T> com.google.gson.r_2<T> a(com.google.gson.g_2 gson, ec.a_2<T> typeToken)
  {
    Class<? super T> rawType = typeToken.a;
    // Identity comparison, so a subtype falls through to null and this factory declines the token.
    if ((rawType == type) || (rawType == otherType)) {
      return adapter;
    }
    return null;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = android.support.v4.media.c_2.e("Factory[type=");
    builder.append(type.getName());
    builder.append("+");
    builder.append(otherType.getName());
    builder.append(",adapter=");
    builder.append(adapter);
    builder.append("]");
    return builder.toString();
  }
}
