/*
 * Reads styled attributes from an AttributeSet into public fields. The static map turns each
 * styleable index into a case number, and readAttributes visits only the attributes present in the
 * set. Most cases pass the field's current value as the fallback, so values set earlier survive
 * when an attribute gives none.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.util.TypedValue;

public final class StyleAttributes {
   public float alpha;
   public String tagName;
   public int layoutResId;
   public float rotation;
   public float scale;
   public int anchorType;
   public int alignment;
   public int order;
   public int durationMs;
   // styleable index -> case handled in readAttributes
   public static final SparseIntArray attrIndexMap = new SparseIntArray();

   static {
      // For example, index 3 leads to case 1 and sets rotation, while index 6 leads to case 10,
      // the layout reference or tag. An index that is not listed reads as 0 from get and falls to
      // the default case, so it is ignored.
      attrIndexMap.append(3, 1);
      attrIndexMap.append(5, 2);
      attrIndexMap.append(9, 3);
      attrIndexMap.append(2, 4);
      attrIndexMap.append(1, 5);
      attrIndexMap.append(0, 6);
      attrIndexMap.append(4, 7);
      attrIndexMap.append(8, 8);
      attrIndexMap.append(7, 9);
      attrIndexMap.append(6, 10);
   }

   public final void readAttributes(Context context, AttributeSet attrs) {
      TypedArray a = context.obtainStyledAttributes(attrs, nu0.f);
      // getIndexCount counts only the attributes actually given, so fields for absent attributes
      // are left untouched.
      int N = a.getIndexCount();

      for(int i = 0; i < N; ++i) {
         int attr = a.getIndex(i);
         switch (attrIndexMap.get(attr)) {
            case 1:
               this.rotation = a.getFloat(attr, this.rotation);
               break;
            case 2:
               this.durationMs = a.getInt(attr, this.durationMs);
               break;
            case 3:
               if (a.peekValue(attr).type == TypedValue.TYPE_STRING) {
                  String d = a.getString(attr);
               } else {
                  int ix = a.getInteger(attr, 0);
                  String d = d20.b[ix];
               }
               break;
            case 4:
               int ix = a.getInt(attr, 0);
               break;
            case 5:
               this.anchorType = xn.h(a, attr, this.anchorType);
               break;
            case 6:
               this.alignment = a.getInteger(attr, this.alignment);
               break;
            case 7:
               this.alpha = a.getFloat(attr, this.alpha);
               break;
            case 8:
               this.order = a.getInteger(attr, this.order);
               break;
            case 9:
               this.scale = a.getFloat(attr, this.scale);
               break;
            case 10:
               // Case 10 accepts three forms. A resource reference gives layoutResId. A string is
               // kept in tagName, and if it has a slash after its first character, such as "a/b"
               // with indexOf 1, it is also resolved as a resource id. Any other type is read as
               // an integer, with the old value as the fallback.
               TypedValue type = a.peekValue(attr);
               if (type.type == TypedValue.TYPE_REFERENCE) {
                  this.layoutResId = a.getResourceId(attr, -1);
               } else if (type.type == TypedValue.TYPE_STRING) {
                  this.tagName = a.getString(attr);
                  if (this.tagName.indexOf("/") > 0) {
                     this.layoutResId = a.getResourceId(attr, -1);
                  }
               } else {
                  this.layoutResId = a.getInteger(attr, this.layoutResId);
               }
               break;
            default:
               break;
         }
      }

      // recycle hands the TypedArray back for reuse, so nothing may be read from it after this
      // call.
      a.recycle();
   }
}
