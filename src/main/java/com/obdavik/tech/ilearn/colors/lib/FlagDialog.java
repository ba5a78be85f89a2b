/*
 * Builds a language-picker popup. Flags from the language service are laid out as centered rows in
 * a grid inside a background image scaled to the requested width, with the current language's flag
 * first and highlighted. Tapping a flag moves the highlight, makes that flag current in the
 * language service, notifies the change listener and closes the dialog. A touch on the popup
 * outside a flag also closes it. The grid splits 95% of the popup into equal cells and makes each
 * flag frame a square of 95% of the smaller cell side.
 */
package com.obdavik.tech.ilearn.colors.lib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obdavik.tech.general.utils.DisplayService;
import com.obdavik.tech.general.utils.ImageService;
import com.obdavik.tech.general.utils.LanguageService;
import com.obdavik.tech.iLearnColors.R;
import com.obdavik.tech.utils.CApplicationController;

public class FlagDialog {
    private LanguageService m_languageService;
    private int m_displayWidth;
    private int m_displayHeight;
    private Activity m_context;
    /**
     * The frame that currently shows the selection background. A click clears it before
     * highlighting the new frame.
     */
    private RelativeLayout m_currflagBG;
    private OnLanguageChangeListener m_laguageChangeListener;

    public FlagDialog(Activity context, OnLanguageChangeListener laguageChangeListener){
        m_context = context;
        DisplayService displayService = new DisplayService(m_context);
        m_displayWidth = displayService.getWidth();
        m_displayHeight = displayService.getHeight();
        m_languageService = CApplicationController.instance(m_context).m_languageService;
        m_laguageChangeListener = laguageChangeListener;
    }

    public void loadFlagsPopUp(Integer backgroundImgId,
                               final Integer flagSelectionBg,
                               int popUpWidth,
                               int numberOfColumns){
        final Dialog dialog =
                new Dialog(m_context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.main_menu);
        RelativeLayout relativeLayout =new RelativeLayout(m_context);
        relativeLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        // The height comes from the background image scaled to popUpWidth, so the popup keeps the
        // image's aspect ratio.
        int popUpHeight = ImageService.getScalledHeight(m_context,backgroundImgId,popUpWidth);
        ViewGroup.LayoutParams relativeParms = new ViewGroup.LayoutParams(popUpWidth,
                popUpHeight);

        relativeLayout.setBackgroundResource(backgroundImgId);


        RelativeLayout currentFlagsLayout =new RelativeLayout(m_context);
        int flagsLayoutWidth = popUpWidth*95/100;
        int flagsLayoutHeight = popUpHeight*95/100;

        Log.i("","flags layout; width = " + flagsLayoutWidth + "; height = " + flagsLayoutHeight);

        RelativeLayout.LayoutParams flagsLayoutParms = new RelativeLayout.LayoutParams(flagsLayoutWidth,
                flagsLayoutHeight);
        flagsLayoutParms.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(currentFlagsLayout,flagsLayoutParms);

        Integer[] flags =  m_languageService.getFlags();
        // the current language's flag goes first
        swap(flags, 0, m_languageService.getCurrentflagIndex());
        LinearLayout previousFlagRow = null;
        // Ceiling division: 8 flags in 3 columns gives 2 + 1 = 3 rows.
        int rowsNumber = flags.length/numberOfColumns
                + (flags.length%numberOfColumns >0 ? 1:0);
        // Example: a 600x400 popup gives a 570x380 flag area, so 3 columns and 3 rows give 190x126
        // cells and a square frame of 126*95/100 = 119.
        int cellWidth = flagsLayoutWidth/numberOfColumns;
        int cellHeight = flagsLayoutHeight/rowsNumber;
        int flagFrameLength = Math.min(cellWidth,cellHeight)*95/100;
        for(int currentRow = 0; currentRow<rowsNumber;currentRow++){
            LinearLayout flagsRow = new LinearLayout(m_context);
            // Ids 100 + row let the next row be placed BELOW this one; they must not clash with
            // other ids in this layout.
            flagsRow.setId(100 + currentRow);

            RelativeLayout.LayoutParams currentFlagsRowParms =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            cellHeight);

            // Splits the leftover width into numberOfColumns+1 equal gaps: (570 - 3*119)/4 = 53.
            // Each flag takes one gap as its left margin and the row's right padding takes the
            // last one.
            int currentRowLeftMargin = (flagsLayoutWidth - flagFrameLength*numberOfColumns)/(numberOfColumns+1);
            flagsRow.setPadding(0,0, currentRowLeftMargin,0);

            // Centers the frame vertically in its cell; (126-119)/2 = 3 in the example.
            int topAndBottomFlagMargin = (cellHeight-flagFrameLength)/2;
            for(int currentFlagColumn = 0; currentFlagColumn < numberOfColumns; currentFlagColumn++){
                int currentFlagIndex = currentRow*numberOfColumns + currentFlagColumn;
                // The last row may be partial. With 8 flags and 3 columns, row 2 holds indices 6
                // and 7, then stops at 8.
                if(currentFlagIndex == flags.length){
                    break;
                }
                Integer flagThumbId = flags[currentFlagIndex];
                final RelativeLayout flagBG = new RelativeLayout(m_context);
                int flagBGHeight = flagFrameLength;
                int flagBGWidth = flagFrameLength;
                LinearLayout.LayoutParams flagLibParms = new LinearLayout.LayoutParams(flagBGWidth,
                        flagBGHeight);
                flagLibParms.setMargins(currentRowLeftMargin,
                        topAndBottomFlagMargin,
                        0,
                        topAndBottomFlagMargin);
                final ImageView flag =new ImageView(m_context);
                flag.setImageResource(flagThumbId);
                // After the swap, index 0 is the current language, so its frame starts
                // highlighted.
                if(currentFlagIndex == 0){
                    flagBG.setBackgroundResource(flagSelectionBg);
                    m_currflagBG = flagBG;
                }
                final Integer currentTumbId = flagThumbId;
                flag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the old highlight before setting the new one, so re-tapping the
                        // current flag leaves it highlighted. The parent assigned below is this
                        // flag's own frame.
                        m_currflagBG.setBackgroundResource(0);
                        m_languageService.setCurrentflag(currentTumbId);
                        flagBG.setBackgroundResource(flagSelectionBg);
                        m_currflagBG = (RelativeLayout)flag.getParent();

                        m_laguageChangeListener.changeLanguage();
                        dialog.dismiss();
                    }
                });
                // An 8% inset inside the frame leaves room for the selection background: a 119
                // frame gives an inset of 9 and a 101x101 image.
                int layoutMargin = flagFrameLength*8/100;
                int imgWidth = flagFrameLength-layoutMargin*2;
                int imgHeight = flagFrameLength-layoutMargin*2;
                RelativeLayout.LayoutParams flagParms = new RelativeLayout.LayoutParams(imgWidth,imgHeight);

                flagParms.addRule(RelativeLayout.CENTER_IN_PARENT);
                flagBG.addView(flag,flagParms);
                flagsRow.addView(flagBG,flagLibParms);
            }
            if(previousFlagRow != null){
                currentFlagsRowParms.addRule(RelativeLayout.BELOW,previousFlagRow.getId());
            }
            currentFlagsRowParms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            currentFlagsLayout.addView(flagsRow,currentFlagsRowParms);
            previousFlagRow = flagsRow;
        }


        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = 0.6f;
        dialog.getWindow().setAttributes(layoutParams);

        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        dialog.addContentView(relativeLayout,relativeParms);

        // Flag taps are handled by the child ImageViews. A touch on the rest of the popup reaches
        // this listener and closes the dialog.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
                                             @Override
                                             public boolean onTouch(View view, MotionEvent motionEvent) {
                                                 dialog.dismiss();
                                                 return true;
                                             }
                                         });
        relativeLayout.startAnimation(AnimationUtils.loadAnimation(m_context,
                R.anim.grow_from_center_with_bounce));
        dialog.show();
    }

    /**
     * With i equal to j the array is unchanged, so nothing moves when the current flag is already
     * first.
     */
    public static final <T> void swap ( T[] a, int i, int j) {
        T t = a[i];
        a[i] = a[j];
        a[j] = t;
    }
}
