/*
 * Provides the text-entry panel for the photo editor. An EditText's colour and typeface are
 * restyled live from two horizontal lists: colours come from ColorAdapter, and fonts from the
 * files listed under the "font" asset folder. Done hands the EditText to the host activity to
 * become a text sticker. Then, as with cancel, the editor returns home, the field is cleared and
 * the keyboard is hidden. onCreate must capture the host before onCreateView wires the views.
 * fontNames is shared by the font adapter and its listener.
 */
package app.editor.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnelix.slideshowpevideo.photoslideshow.ui.PhotosEditorActivity;
import com.zinn.photovideomaker.R;

import java.io.IOException;

import adapters.ColorAdapter;
import adapters.FontAdapter;
import adapters.TextStyleOptions.TextOptionListener;

public class TextAddFragment extends Fragment implements View.OnClickListener {
    private ImageView cancelIcon, doneIcon;
    private PhotosEditorActivity editorActivity;
    private Context ctx;
    private EditText textInput;
    private RecyclerView colorRecycler;
    private RecyclerView fontRecycler;
    private boolean shown;
    private String[] fontNames;
    /**
     * elapsedRealtime in milliseconds of the last accepted tap. At 0, the first tap passes the
     * debounce check.
     */
    private long lastClickTime = 0;

    /**
     * Returns the file names in the asset folder "font". On IOException it returns null, which
     * then becomes fontNames.
     */
    private String[] listFontAssets() {
        try {
            return ctx.getAssets().list("font");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * Hides the keyboard using the window token of the given view. Passing the decor view covers
     * whichever field holds focus in that window.
     */
    public static void hideKeyboard(Context ctx, View view) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void setupColorList() {
        int selectedColor = getResources().getColor(R.color.trgb_262626);
        int unselectedColor = getResources().getColor(R.color.colorPrimaryDark);

        LinearLayoutManager hzManager = new LinearLayoutManager(ctx);
        hzManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ColorAdapter colorAdapter = new ColorAdapter(new TextOptionListener() {
            @Override
            public void onOptionSelected(int color) {
                // Colour changes apply to the field immediately. invalidate requests a redraw.
                textInput.setTextColor(color);
                textInput.invalidate();
            }
        }, selectedColor, unselectedColor);
        colorRecycler.setLayoutManager(hzManager);
        colorRecycler.setAdapter(colorAdapter);
        colorRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void setupFontList() {
        fontNames = listFontAssets();

        int selectedColor = getResources().getColor(R.color.trgb_262626);
        int unselectedColor = getResources().getColor(R.color.colorPrimaryDark);

        LinearLayoutManager hzManager = new LinearLayoutManager(ctx);
        hzManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        FontAdapter fontAdapter = new FontAdapter(getActivity(), fontNames, new TextOptionListener() {
            @Override
            public void onOptionSelected(int idx) {
                // idx indexes the same fontNames array the adapter was built from, so positions
                // line up. The "font/" prefix matches the folder listed in listFontAssets.
                String fontName = fontNames[idx];
                // Builds a new Typeface from the asset on every tap. Nothing is cached.
                Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "font/" + fontName);
                textInput.setTypeface(typeface);
            }
        }, selectedColor, unselectedColor);

        fontRecycler.setLayoutManager(hzManager);
        fontRecycler.setAdapter(fontAdapter);
        fontRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    private void bindViews(View v) {
        colorRecycler = v.findViewById(R.id.recyclerView_color);
        fontRecycler = v.findViewById(R.id.recyclerView_font);

        cancelIcon = v.findViewById(R.id.iv_cancel_text);
        doneIcon = v.findViewById(R.id.iv_done_text);

        textInput = v.findViewById(R.id.ed_add_text);

        // Both icons route to this fragment's onClick, which dispatches on the view id.
        cancelIcon.setOnClickListener(this);
        doneIcon.setOnClickListener(this);

        setupColorList();
        setupFontList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity();
        editorActivity = (PhotosEditorActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View holder = inflater.inflate(R.layout.fragment_text_add, container, false);
        if (holder != null) {
            bindViews(holder);
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return holder;
    }

    public boolean getShown() {
        return shown;
    }

    public void showFragment() {
        shown = true;
        FragmentTransaction ft = ((FragmentActivity) ctx)
                .getSupportFragmentManager()
                .beginTransaction();

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.show(TextAddFragment.this);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // ignore repeated taps within half a second
        if (SystemClock.elapsedRealtime() - lastClickTime < 500)
            return;

        // Stamped before dispatching, so a second tap within 500 ms is dropped even while the
        // first is still being handled.
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.iv_done_text:
                // Receives the EditText itself, carrying its current text, colour and typeface.
                editorActivity.addTextSticker(textInput);
                // falls through: done also closes the text editor
            case R.id.iv_cancel_text:
                editorActivity.showEditorHome();
                // Runs after addTextSticker, so the field is only cleared once the host has been
                // handed it.
                textInput.setText("");
                hideKeyboard(getContext(), getActivity().getWindow().getDecorView());
                break;
        }
    }
}
