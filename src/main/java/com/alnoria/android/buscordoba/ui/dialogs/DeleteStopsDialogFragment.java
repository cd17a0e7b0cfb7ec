/*
 * Shows a list dialog of favorite stop names taken from the fragment arguments, with two buttons.
 * The positive button only closes the dialog. The negative button inserts every stop number from
 * the arguments into the favorite stops provider and then closes it. Back presses and outside taps
 * can't close it, so one of the two buttons is the only way out.
 */
package com.alnoria.android.buscordoba.ui.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alnoria.android.buscordoba.R;
import com.alnoria.android.buscordoba.database.BusCordobaContract;

public class DeleteStopsDialogFragment extends DialogFragment implements MaterialDialog.ListCallback{

    private int[] favoriteStopNumbers;
    private String[] favoriteStopNames;

    private MaterialDialog.ButtonCallback dialogCallback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }

        @Override
        public void onNegative(MaterialDialog materialDialog) {
            materialDialog.dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Both arrays must be in the arguments. The loop in onNegative reads the length of the numbers
        // array and fails if it is null.
        favoriteStopNumbers = getArguments().getIntArray("extra_fav_stops_numbers");
        favoriteStopNames = getArguments().getStringArray("extra_fav_items");

        // Cancelling is turned off both here on the fragment and on the builder below, so neither
        // the fragment nor the dialog can be closed by back or an outside tap.
        setCancelable(false);

        // Auto-dismiss is off in this chain, so pressing a button doesn't close the dialog by
        // itself; that is why each button callback calls dismiss explicitly.
        return new MaterialDialog.Builder(getActivity())
                .title(R.string.delete_favorite_stops_dialog_title)
                .items(favoriteStopNames)
                .positiveText(R.string.confirm_delete_favorite_stop)
                .negativeText(R.string.cancel_delete_favorite_stop)
                .cancelable(false)
                .autoDismiss(false)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog materialDialog) {
                        super.onPositive(materialDialog);
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {

                        super.onNegative(materialDialog);

                        // Vuelve a guardar como favoritas todas las paradas recibidas.
                        for(int i = 0; i < favoriteStopNumbers.length; i += 1){
                            ContentValues values = new ContentValues();
                            // Each insert carries only the stop number under favorite_bus_stop,
                            // one insert per array entry; for numbers {12, 45} the provider
                            // receives two inserts.
                            values.put("favorite_bus_stop", favoriteStopNumbers[i]);

                            getActivity().getContentResolver().insert(BusCordobaContract.FavoriteBusStops.contentUri, values);
                        }

                        materialDialog.dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onSelection(MaterialDialog materialDialog, View view, int index, CharSequence charSequence) {

    }

}
