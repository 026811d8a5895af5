package app.gson.adapters;

import com.google.gson.JsonSyntaxException;

/**
 * Serves every type assignable to baseType with one shared adapter, then checks each value read
 * against the raw type actually requested.
 */
public final class TypeHierarchyAdapterFactory
  implements com.google.gson.s_2
{
  public final Class baseType;
  public final com.google.gson.r_2 adapter;
  
  public TypeHierarchyAdapterFactory(Class baseType, com.google.gson.r_2 adapter)
  {
    this.baseType = baseType;
    this.adapter = adapter;
  }
  
  @Override
  public final <T2> com.google.gson.r_2<T2> a(com.google.gson.g_2 gson, ec.a_2<T2> typeToken)
  {
    final Class<? super T2> rawType = typeToken.a;
    // Subtypes of baseType match as well; unrelated types get null.
    if (!baseType.isAssignableFrom(rawType)) {
      return null;
    }
    return (com.google.gson.r_2<T2>) new com.google.gson.r_2<Object>()
    {
      @Override
      public final Object a(fc.a_2 reader)
      {
        Object value = TypeHierarchyAdapterFactory.this.adapter.a(reader);
        // The shared adapter may return any baseType subtype, so a value that is not the requested
        // rawType is rejected instead of being returned mistyped. Null passes through.
        if ((value != null) && (!rawType.isInstance(value)))
        {
          StringBuilder message = android.support.v4.media.c_2.e("Expected a ");
          message.append(rawType.getName());
          message.append(" but was ");
          message.append(value.getClass().getName());
          throw new JsonSyntaxException(message.toString());
        }
        return value;
      }
    };
  }
  
  @Override
  public final String toString()
  {
    StringBuilder builder = android.support.v4.media.c_2.e("Factory[typeHierarchy=");
    builder.append(baseType.getName());
    builder.append(",adapter=");
    builder.append(adapter);
    builder.append("]");
    return builder.toString();
  }
}
