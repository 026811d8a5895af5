// Stand-in for the OtpView library's code box (com.mukesh:otpview is not served here): a plain
// numeric text field that tells its listener once as many digits as its item count are typed.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";

    private int itemCount = 4;
    private OnOtpCompletionListener completionListener;

    public OtpView(Context context) {
        this(context, null);
    }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // The library's own attribute first, else the field's maximum length.
            int maxLength = attrs.getAttributeIntValue(ANDROID_NAMESPACE, "maxLength", itemCount);
            itemCount = attrs.getAttributeIntValue(APP_NAMESPACE, "itemCount", maxLength);
        }
        setInputType(InputType.TYPE_CLASS_NUMBER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (completionListener != null && s.length() == itemCount) {
                    completionListener.onOtpCompleted(s.toString());
                }
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) {
        completionListener = listener;
    }

    public int getItemCount() {
        return itemCount;
    }

    /** Sets how many digits make a complete code; longer input is cut off. */
    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(count)});
    }
}
