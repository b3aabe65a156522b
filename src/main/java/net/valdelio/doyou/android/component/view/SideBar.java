/*
 * Vertical index bar that draws '#' and the letters A to Z in equal horizontal bands and turns
 * touches into jumps in a ListView. setListView, a SectionIndexer (from the list's adapter or from
 * setSectionIndexer) and setDialogTextView must all be provided before the first touch, or
 * onTouchEvent throws. While a finger is down or moving, the bar shows its saved background, the
 * dialog text shows the touched letter, and the list selects the first row of the matching
 * section.
 */
package net.valdelio.doyou.android.component.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class SideBar extends View {

    /**
     * 27 entries. Index 0 is '#', which always maps to section 0.
     */
    private char[] letters = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private TextView dialogText;
    private SectionIndexer sectionIndexer = null;
    private ListView listView;
    private Drawable focusBacground = null;
    
    private Object[] sections;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * The indexer is taken from the adapter only if it implements SectionIndexer, so the adapter
     * must be set first. The view's own background is saved as the touch highlight and cleared, so
     * it appears only while touched.
     */
    public void setListView(ListView _list) {
        listView = _list;
        Adapter adapter = _list.getAdapter();
        if (adapter != null && adapter instanceof SectionIndexer) {
            sectionIndexer = (SectionIndexer) adapter;
            sections = sectionIndexer.getSections();
        }
        focusBacground = getBackground();
        setBackgroundDrawable(null);
    }

    /**
     * Use this when the list adapter is not itself a SectionIndexer.
     */
    public void setSectionIndexer(SectionIndexer indexer) {
        sectionIndexer = indexer;
        sections = sectionIndexer.getSections();
    }

    /**
     * TextView.setTextSize(float) is in scaled pixels, so the letter preview is 34sp.
     */
    public void setDialogTextView(TextView textView) {
        textView.setTextSize(34);
        this.dialogText = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (sectionIndexer == null || sections == null) {
            throw new IllegalArgumentException("You must supply a parameter that implement SectionIndexer.");
        }
        if (listView == null) {
            throw new IllegalArgumentException("You must supply a ListView with method setListView().");
        }
        if (dialogText == null) {
            throw new IllegalArgumentException("You must supply a TextView with method setDialogTextView().");
        }
        super.onTouchEvent(ev);
        int i = (int) ev.getY();
        // Each letter owns a band of height/27 pixels, with integer division. For example, height
        // 540 gives 20 px bands, so y = 45 gives index 2 ('B'). Touches above or below the bar are
        // clamped to the first or last letter.
        int idx = i / (getMeasuredHeight() / letters.length);
        if (idx >= letters.length) {
            idx = letters.length - 1;
        } else if (idx < 0) {
            idx = 0;
        }
        // Both down and move update the preview and the list selection, so dragging scrolls
        // continuously. Any other action hides the preview.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            setBackgroundDrawable(focusBacground);
            dialogText.setVisibility(View.VISIBLE);
            dialogText.setText(String.valueOf(letters[idx]));
            String letter = String.valueOf(letters[idx]);
            idx = this.getLetterPositionInSections(letter);
            int position = sectionIndexer.getPositionForSection(idx);
            listView.setSelection(position);
        } else {
            dialogText.setVisibility(View.INVISIBLE);
        }
        // Only ACTION_UP clears the highlight background.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            setBackgroundDrawable(null);
        }
        // Always consumes the event, so the later move and up events keep arriving here.
        return true;
    }

    /**
     * Sections are read as Strings and compared by their first character, so they are assumed to
     * be in ascending order. An exact match returns its index, and a letter that falls between
     * sections returns the one before it. For example, with sections A, C, D: B gives 0, C gives
     * 1, and Z gives 3, the section count.
     */
    private int getLetterPositionInSections(String letter) {
        int section;
        if (!letter.equals("#")) {
            int l = letter.charAt(0);
            section = sections.length;
            for (int i = 0; i < sections.length; i++) {
                int c = ((String) sections[i]).charAt(0);
                if (c == l) {
                    section = i;
                    break;
                } else if (c > l) {
                    section = i - 1;
                    break;
                }
            }
        } else {
            section = 0;
        }
        return section;
    }

    private Paint paint;

    /**
     * The paint is created once: gray, anti-aliased, 12 px text, centred on the x coordinate
     * passed to drawText.
     */
    private Paint getPaint() {
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.GRAY);
            paint.setAntiAlias(true);
            paint.setTextSize(12);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        return paint;
    }

    /**
     * Each letter is centred horizontally with its baseline at the bottom of its band. For
     * example, with 20 px bands '#' sits at y = 20 and 'Z' at y = 540.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float widthCenter = getMeasuredWidth() / 2;
        if (letters.length > 0) {
            float height = getMeasuredHeight() / letters.length;
            for (int i = 0; i < letters.length; i++) {
                canvas.drawText(String.valueOf(letters[i]), widthCenter, height * (i + 1), getPaint());
            }
        }
        invalidate();
        super.onDraw(canvas);
    }
}
