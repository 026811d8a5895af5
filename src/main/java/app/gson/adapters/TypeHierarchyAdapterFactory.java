package app.gson.adapters;

import com.google.gson.JsonSyntaxException;
import app.util.InputUtils;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

/**
 * Serves every type assignable to baseType with one shared adapter, then checks each value read
 * against the raw type actually requested.
 */
public final class TypeHierarchyAdapterFactory
  implements TypeAdapterFactory
{
  public final Class baseType;
  public final TypeAdapter adapter;
  
  public TypeHierarchyAdapterFactory(Class baseType, TypeAdapter adapter)
  {
    this.baseType = baseType;
    this.adapter = adapter;
  }
  
  @Override
  public final <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> typeToken)
  {
    final Class<? super T2> rawType = typeToken.getRawType();
    // Subtypes of baseType match as well; unrelated types get null.
    if (!baseType.isAssignableFrom(rawType)) {
      return null;
    }
    return (TypeAdapter<T2>) new TypeAdapter<Object>()
    {
      @Override
      public final Object read(JsonReader reader) throws java.io.IOException
      {
        Object value = TypeHierarchyAdapterFactory.this.adapter.read(reader);
        // The shared adapter may return any baseType subtype, so a value that is not the requested
        // rawType is rejected instead of being returned mistyped. Null passes through.
        if ((value != null) && (!rawType.isInstance(value)))
        {
          StringBuilder message = InputUtils.newBuilder("Expected a ");
          message.append(rawType.getName());
          message.append(" but was ");
          message.append(value.getClass().getName());
          throw new JsonSyntaxException(message.toString());
        }
        return value;
      }

      @Override
      public final void write(com.google.gson.stream.JsonWriter writer, Object value) throws java.io.IOException
      {
        TypeHierarchyAdapterFactory.this.adapter.write(writer, value);
      }
    };
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = InputUtils.newBuilder("Factory[typeHierarchy=");
    builder.append(baseType.getName());
    builder.append(",adapter=");
    builder.append(adapter);
    builder.append("]");
    return builder.toString();
  }
}
