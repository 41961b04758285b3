/*
 * Shows a title beside one content widget, choosing the widget from styled XML attributes at
 * construction. Title text, colour and size come from the attributes; if a spinner entries array
 * is present a spinner is filled, otherwise if radio entries are present a radio group is built,
 * otherwise the edit text is styled with the same colour and size. Selection listeners keep
 * selectContent and radioContent current, so callers read the chosen value through getters instead
 * of querying the widgets. The remaining methods expose the child views and read or write the edit
 * text.
 */
package com.welretra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

/**
 * 包含标题和内容的EditView
 */
public class TitleEditView extends LinearLayout {

    private TextView tv_title;
    private EditText et_content;
    private Spinner spinner_content;
    private RadioGroup radio_content;
    /**
     * Kept as a field because the spinner listener and setSelectContent index into it after
     * construction.
     */
    private CharSequence[] spinnerEntries;
    /**
     * Written by the spinner listener and by setSelectContent; null before either runs.
     */
    private String selectContent;
    /**
     * Holds the label of the checked radio button, starting with the first entry.
     */
    private String radioContent;
    /**
     * Applied by addEdit; setInputTypes writes to the edit text directly.
     */
    private int InputTypes = InputType.TYPE_CLASS_TEXT;

    public TitleEditView(Context context) {
        this(context, null);
    }

    public TitleEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as the root attaches the layout's children to this view, so the
        // lookups below search this view's own children.
        View view = LayoutInflater.from(context).inflate(
                R.layout.view_title_edit_view, this);
        initView(view, context, attrs);
    }

    private void initView(View view, Context context, AttributeSet attrs) {
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        et_content = (EditText) view.findViewById(R.id.et_content);
        spinner_content = (Spinner) view.findViewById(R.id.spinner_content);
        radio_content = (RadioGroup) view.findViewById(R.id.radio_content);
        // 按R.styleable.TitleEditView中的下标读取属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TitleEditView);
        CharSequence title = typedArray.getText(0);
        spinnerEntries = typedArray
                .getTextArray(4);
        CharSequence[] radioEntries = typedArray.getTextArray(5);
        CharSequence prompt = typedArray.getText(6);
        CharSequence hint = typedArray.getText(3);
        // Falls back to black; the same colour and size are later passed to the edit text in
        // addEdit.
        int textColor = typedArray.getColor(
                1,
                getResources().getColor(R.color.black));
        // The size falls back to 14sp when the attribute is absent.
        float textSize = typedArray.getDimension(
                2, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                        getResources().getDisplayMetrics()));
        tv_title.setText(title);
        tv_title.setTextColor(textColor);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //内容显示,显示为Spinner、RadioGroup或者EditText
        if (spinnerEntries != null) {
            //为Spinner添加选项
            addSpinner(context, prompt);
        } else if (radioEntries != null) {
            // Reached only when no spinner entries were given, so spinner entries take priority
            // over radio entries.
            addRadio(context, radioEntries);
        } else {
            // The edit text is the fallback when neither entries array is set.
            addEdit(hint, textColor, textSize);
        }

        // Recycled after every attribute has been read into locals or fields.
        typedArray.recycle();
    }

    /**
     * 添加RadioButton
     */
    private void addRadio(Context context, CharSequence[] radioEntries) {
        et_content.setVisibility(View.GONE);
        spinner_content.setVisibility(View.GONE);
        radio_content.setVisibility(View.VISIBLE);
        for (int i = 0; i < radioEntries.length; i++) {
            RadioButton rdoButton = new RadioButton(context);
            rdoButton.setButtonDrawable(R.drawable.toggle_selector);
            rdoButton.setText(radioEntries[i]);
            // Zero width with weight 1 makes the buttons share the row equally.
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            rdoButton.setLayoutParams(params);
            // The first button starts checked and its label is recorded, so getRadioContent has a
            // value before any tap.
            if (i == 0){
                radioContent = (String) radioEntries[i];
                rdoButton.setChecked(true);
            } else {
                rdoButton.setChecked(false);
            }
            // The entry index doubles as the button id, which the group uses to track the checked
            // button.
            rdoButton.setId(i);
            rdoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also fires this listener with false; only the newly checked
                    // button updates radioContent.
                    if (isChecked) {
                        radioContent = (String) buttonView.getText();
                    }
                }
            });
            radio_content.addView(rdoButton);
        }

    }

    /**
     * 加入EditText
     *
     * @param hint
     * @param textColor
     * @param textSize
     */
    private void addEdit(CharSequence hint, int textColor, float textSize) {
        // Null and empty hints both end up as an empty hint.
        if (TextUtils.isEmpty(hint)) {
            et_content.setHint("");
        } else {
            et_content.setHint(hint);
        }
        et_content.setTextColor(textColor);
        et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        et_content.setInputType(InputTypes);
        et_content.setVisibility(View.VISIBLE);
        spinner_content.setVisibility(View.GONE);
    }

    /**
     * 添加spinner
     *
     * @param context
     * @param prompt
     */
    private void addSpinner(Context context, CharSequence prompt) {
        et_content.setVisibility(View.GONE);
        radio_content.setVisibility(View.GONE);
        spinner_content.setVisibility(View.VISIBLE);
        // The prompt is only applied when non-empty.
        if (!TextUtils.isEmpty(prompt)) {
            spinner_content.setPrompt(prompt);
        }
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                context, android.R.layout.simple_spinner_item, spinnerEntries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter selects position 0, which the listener reports once laid out, so
        // selectContent normally gets the first entry without user action.
        spinner_content.setAdapter(adapter);
        spinner_content
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // The position indexes spinnerEntries because the adapter was built from
                        // that same array.
                        selectContent = (String) spinnerEntries[position];
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    // 设置输入类型
    public void setInputTypes(int inputType) {
        // The null check lets this run without the edit text being found.
        if (et_content != null) {
            et_content.setInputType(inputType);
        }
    }

    public int getInputTypes() {
        if (et_content != null) {
            return et_content.getInputType();
        }
        // Returns 0 when there is no edit text.
        return 0;
    }

    public TextView getTextView() {
        return tv_title;
    }

    public EditText getEditText() {
        return et_content;
    }

    public Spinner getSpinner() {
        return spinner_content;
    }

    public void setText(String conetnt) {
        et_content.setText(conetnt);
    }

    public void setTextColor(int color) {
        et_content.setTextColor(color);
    }

    public String getText() {
        // The text is trimmed, so "  abc " is returned as "abc".
        return et_content.getText().toString().trim();
    }

    public String getSelectContent() {
        return selectContent;
    }

    public void setSelectContent(String content) {
        selectContent = content;
        // Stays 0 when nothing matches; with duplicates the last match wins, e.g. entries {A, B,
        // A} and content A give index 2.
        int select = 0;
        for (int i = 0; i < spinnerEntries.length; i++) {
            if(selectContent.equals(spinnerEntries[i])){
                select = i;
            }
        }
        // When the position changes, the spinner listener later overwrites selectContent with the
        // entry at that position.
        spinner_content.setSelection(select);
    }

    public String getRadioContent() {
        // Stays null unless the radio group was built.
        return radioContent;
    }

}
