/*
 * Shows a dialog for typing text and choosing a font for it from the app's "fonts" asset folder.
 * The constructor collects the font asset paths, and onCreate fills a vertical list in which each
 * row previews the current text in one font. Tapping a row applies that font to the edit field. A
 * text watcher keeps the dialog's text and the list preview in step as the user types. Done hands
 * the text and the chosen typeface to the EditTextResult callback, and both buttons close the
 * dialog.
 */
package com.mirovio.faceediter.free.square.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirovio.faceediter.free.R;

import java.io.IOException;
import java.util.ArrayList;

public class DialogEditText extends Dialog implements View.OnClickListener {

    /**
     * Created in onCreate before the text watcher is added, since the watcher calls setText on it
     * for every edit.
     */
    private AdapterFonts adapterFonts;
    private String text;
    /**
     * Stays null until a font row is tapped, so Done can pass a null typeface to the callback.
     */
    private Typeface typeface;
    private EditTextResult editTextResult;
    /**
     * Asset paths relative to the asset root: a file "a.ttf" in the folder becomes "fonts/a.ttf",
     * the form Typeface.createFromAsset takes.
     */
    private ArrayList<String> arr;

    public DialogEditText(@NonNull Context context, String text, EditTextResult editTextResult) {
        super(context);
        this.text = text;
        this.editTextResult = editTextResult;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        arr = new ArrayList<>();
        try {
            // list() returns bare names, so each is prefixed with the folder below; if listing
            // throws, the list stays empty and the font list shows no rows.
            String[] listAssets = getContext().getAssets().list("fonts");
            if (listAssets != null) {
                for (String str : listAssets) {
                    arr.add("fonts/" + str);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_text);

        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);

        final EditText edt = findViewById(R.id.edt);

        edt.setText(text);
        RecyclerView rv = findViewById(R.id.rv_fonts);

        rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // The callback gets the tapped row's position, which indexes the same arr the adapter
        // binds from, so the loaded font matches that row's preview.
        rv.setAdapter(adapterFonts = new AdapterFonts(arr, new ITFonts() {
            @Override
            public void fontResult(int position) {
                typeface = Typeface.createFromAsset(getContext().getAssets(), arr.get(position));
                edt.setTypeface(typeface);
            }
        }));
        // Seeds the preview with the starting text; an empty starting text falls back to the app
        // name.
        adapterFonts.setText(text);


        edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onClick reads this field, so it must track every edit; each keystroke also
                // rebinds all font rows through setText.
                text = s.toString();
                adapterFonts.setText(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            // Empty text is not reported, but the dialog still closes below, the same as Cancel.
            if (!text.isEmpty()) {
                editTextResult.onResult(text, typeface);
            }
        }
        // Reached for both buttons, so Cancel closes without calling the callback.
        cancel();
    }

    public interface EditTextResult {
        void onResult(String text, Typeface typeface);
    }

    interface ITFonts {
        void fontResult(int pos);
    }

    /**
     * Row holder that forwards a tap on the row to the ITFonts callback with the row's current
     * layout position.
     */
    class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv;
        ITFonts itFonts;

        Holder(@NonNull View itemView, ITFonts itFonts) {
            super(itemView);
            this.itFonts = itFonts;
            tv = itemView.findViewById(R.id.tv_fonts);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            itFonts.fontResult(getLayoutPosition());
        }
    }

    class AdapterFonts extends RecyclerView.Adapter<Holder> {
        private ArrayList<String> arr;
        private ITFonts itFonts;
        private String text;

        /**
         * An empty string is replaced by the app name so no row shows blank; notifyDataSetChanged
         * then rebinds every row with the new preview.
         */
        public void setText(String text) {
            this.text = text;
            if (text.isEmpty()) {
                this.text = getContext().getResources().getString(R.string.app_name);
            }
            notifyDataSetChanged();
        }

        AdapterFonts(ArrayList<String> arr, ITFonts itFonts) {
            this.arr = arr;
            this.itFonts = itFonts;
            this.text = getContext().getResources().getString(R.string.app_name);
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.item_fonts, parent, false), itFonts);
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            // The typeface is loaded from assets on every bind, so each rebind or scroll reloads
            // the font file.
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), arr.get(position));
            holder.tv.setTypeface(typeface);
            holder.tv.setText(text);
        }

        @Override
        public int getItemCount() {
            return arr.size();
        }
    }
}
