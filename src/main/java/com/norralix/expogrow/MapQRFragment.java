/*
 * Shows the logged-in attendee's public QR code as an image with its text beneath it, and empties
 * the options menu while shown. The attendee is read from the local database using the id stored
 * in PreferencesNorralix. qrBitmap renders the string into a square bitmap whose side is 250
 * density-independent pixels.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

public class MapQRFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_qr, container, false);

        Attendee currentAttendee = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(getActivity()),
                Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        // The size passed to qrBitmap converts 250 dp to pixels, so at density 2.0 the bitmap is
        // 500 by 500.
        String qr = currentAttendee.getQr_public();

        // ZXing no codifica un texto vacío
        if (!TextUtils.isEmpty(qr)) {
            ((ImageView) rootView.findViewById(R.id.qr_image)).setImageBitmap(
                    qrBitmap(qr, (int) (250 * getResources().getDisplayMetrics().density)));
            ((TextView) rootView.findViewById(R.id.qr_text)).setText(qr);
        }

        return rootView;
    }

    /**
     * Asks ZXing for a size-by-size matrix and copies it row by row into a colour array, black
     * where a bit is set and white elsewhere. At size 500 that is 250,000 pixels. Returns null
     * when encoding fails.
     */
    public static Bitmap qrBitmap(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // The index y * size + x stores rows one after another, which is the layout
                    // createBitmap reads with a stride of size.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.RGB_565);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
