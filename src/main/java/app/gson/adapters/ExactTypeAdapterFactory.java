package app.gson.adapters;

import app.util.InputUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Matches a token only when its raw type is exactly type or otherType. Subclasses of either are
 * not matched, unlike the hierarchy factory.
 */
public final class ExactTypeAdapterFactory
  implements TypeAdapterFactory
{
  public final Class type;
  public final Class otherType;
  public final TypeAdapter adapter;
  
  public ExactTypeAdapterFactory(Class type, Class otherType, TypeAdapter adapter)
  {
    this.type = type;
    this.otherType = otherType;
    this.adapter = adapter;
  }
  
  @Override
  public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken)
  {
    Class<? super T> rawType = typeToken.getRawType();
    // Identity comparison, so a subtype falls through to null and this factory declines the token.
    if ((rawType == type) || (rawType == otherType)) {
      return adapter;
    }
    return null;
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = InputUtils.newBuilder("Factory[type=");
    builder.append(type.getName());
    builder.append("+");
    builder.append(otherType.getName());
    builder.append(",adapter=");
    builder.append(adapter);
    builder.append("]");
    return builder.toString();
  }
}
