/*
 * Builds an AppCompat alert dialog from settings gathered through chained setters, each returning
 * the same manager. Both makeAndShowDialog and makeAlertDialog go through make, which reads the
 * fields as they are at that call, so setters must come first. Title, message and each button
 * label can be given as a string or a resource id, and a set id wins over the string. Button
 * clicks call the listener interfaces only when they were supplied.
 */
package net.melvono.fakemessageapp.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogManager {

    private Context context;
    private String sTitle, sMessage, sPositiveButtonText, sNegativeButtonText;
    private int iTitle, iMessage, styleResource, iPositiveButtonText, iNegativeButtonText;
    private NegativeResponse negativeResponse;
    private PositiveResponse positiveResponse;
    private boolean cancellable;

    /**
     * init runs before the style is stored so that its -1 default does not overwrite the given
     * style resource.
     */
    public DialogManager(Context context, int styleResource){
        init();
        this.context = context;
        this.styleResource = styleResource;
    }

    /**
     * styleResource stays -1 here, so make creates the builder without a theme.
     */
    public DialogManager(Context context){
        init();
        this.context = context;
    }

    // -1 marks an unset resource id; the matching string value is used instead
    private void init(){
        iTitle = -1;
        iMessage = -1;
        sTitle = "Title";
        sMessage = "Message";
        styleResource  = -1;
        sPositiveButtonText = "OK";
        sNegativeButtonText = "CANCEL";
        iPositiveButtonText = -1;
        iNegativeButtonText = -1;
        cancellable = true;
    }

    public DialogManager setTitle(String title){
        sTitle = title; return this;
    }

    public DialogManager setMessage(String message){
        sMessage = message; return this;
    }

    public DialogManager setTitle(int titleMessage){
        iTitle = titleMessage; return this;
    }

    public DialogManager setMessage(int message){
        iMessage = message; return this;
    }

    /**
     * Passed to setCancelable; false means the dialog cannot be dismissed by cancelling, such as
     * with the back key.
     */
    public DialogManager isCancellable(boolean b){
        cancellable = b; return this;
    }

    public DialogManager setNegativeButtonText(int content){
        iNegativeButtonText = content; return this;
    }

    public DialogManager setPositiveButtonText(int content){
        iPositiveButtonText = content; return this;
    }

    public DialogManager setNegativeButtonText(String content){
        sNegativeButtonText = content; return this;
    }

    public DialogManager setPositiveButtonText(String content){
        sPositiveButtonText = content; return this;
    }

    /**
     * Either listener may be null; the matching button then closes the dialog without a callback.
     */
    public DialogManager setDialogManagerListener(PositiveResponse positiveResponse, NegativeResponse negativeResponse){
        this.positiveResponse = positiveResponse;
        this.negativeResponse = negativeResponse;
        return this;
    }

    /**
     * makeAlertDialog returns the builder instead, so the caller can add to it before creating and
     * showing.
     */
    public void makeAndShowDialog(){
        AlertDialog.Builder builder = make();
        AlertDialog alert = builder.create();
        alert.show();
    }

    public AlertDialog.Builder makeAlertDialog(){
        return make();
    }

    private AlertDialog.Builder make(){
        AlertDialog.Builder builder;
        if (styleResource == -1)
            builder = new AlertDialog.Builder(context);
        else
            builder = new AlertDialog.Builder(context, styleResource);

        // Order of setter calls does not matter: once setTitle(int) is given any id other than -1,
        // a later setTitle(String) is ignored.
        if (iTitle != -1)
            builder.setTitle(iTitle);
        else
            builder.setTitle(sTitle);

        if (iMessage != -1)
            builder.setMessage(iMessage);
        else
            builder.setMessage(sMessage);

        builder.setCancelable(cancellable);

        // The lambdas read the listener fields when clicked, so a listener set later on this
        // manager still reaches an already built dialog.
        if (iPositiveButtonText != -1)
            builder.setPositiveButton(iPositiveButtonText, (dialog, which) -> {
                if (positiveResponse != null) positiveResponse.onPositiveResponse();
            });
        else
            builder.setPositiveButton(sPositiveButtonText, (dialog, which) -> {
                if (positiveResponse != null) positiveResponse.onPositiveResponse();
            });

        if (iNegativeButtonText != -1)
            builder.setNegativeButton(iNegativeButtonText, (dialog, which) -> {
                if (negativeResponse != null) negativeResponse.onNegativeResponse();
            });
        else
            builder.setNegativeButton(sNegativeButtonText, (dialog, which) -> {
                if (negativeResponse != null) negativeResponse.onNegativeResponse();
            });

        return builder;
    }

    public interface PositiveResponse {
        void onPositiveResponse();
    }

    public interface NegativeResponse {
        void onNegativeResponse();
    }
}
