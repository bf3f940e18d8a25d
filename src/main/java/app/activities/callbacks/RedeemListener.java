package app.activities.callbacks;

import android.content.DialogInterface;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.SetOptions;
import com.dalterix.pytch.R;
import com.dalterix.pytch.ui.activities.RedeemActivity;

import java.util.Map;

/**
 * Handler for adding redeem request
 */
public class RedeemListener implements OnCompleteListener<DocumentReference> {

    //Reference to activity on which callback will be performed
    public final RedeemActivity activity;

    //Updates to be made to the current user
    public final Map updates;


    //================================== Constructors ==================================


    /**
     * Constructor for creating handler
     * @param activity Parent activity
     * @param updates Updates and redeem request document
     */
    public RedeemListener(RedeemActivity activity, Map updates) {
        // The activity is held for the whole write chain, since the nested callback uses its
        // Firestore instance, dialog builder, dialog and finish().
        this.activity = activity;
        // The map is stored as given and later sent as the merge into the current user's document.
        this.updates = updates;
    }

    /**
     * Performs callback on complete
     * @param task Task being performed
     */
    @Override
    public void onComplete(Task<DocumentReference> task) {
        // Only a successful add goes on to the user update; if the add fails nothing else is
        // written and no dialog appears.
        if(task.isSuccessful()) {
            //The stored request, withdrawn again if the user update fails
            final DocumentReference request = task.getResult();
            //If request was successfully added, merge the updates into the current user's document
            activity.firestore.collection("users").document(FirebaseAuth.getInstance().getCurrentUser().getUid()).set(updates, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    // Both outcomes of the user update reach the same dialog, and OK closes the
                    // activity either way; only title and message differ.
                    if(task.isSuccessful()) {
                        //If the user document was updated, set dialog title and message
                        activity.dialogBuilder.setTitle("Request Received").setMessage("The payment will be sent to your account within 24hrs. Please check the registered email for more details.");
                    } else {
                        //Else redeem didn't go through: withdraw the request, so a retry stores no second one
                        request.delete();
                        activity.dialogBuilder.setTitle("Error").setMessage("Error processing your redeem request. Please try again later. If issue persists, please contact the developer.");
                    }

                    //Close the activity when the dialog is confirmed
                    activity.dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    });
                    activity.dialogBuilder.setIcon(R.mipmap.ic_launcher);

                    //Create and show dialog, hiding navigation bar and making it full screen
                    activity.dialog = activity.dialogBuilder.create();
                    // The window is shown unfocusable so the system UI flags set after show() take
                    // hold before it gains focus.
                    activity.dialog.getWindow().setFlags(8, 8);
                    activity.dialog.show();
                    activity.dialog.getWindow().getDecorView().setSystemUiVisibility(4871);
                    // Focus is restored last, after the flags are applied to the shown window.
                    activity.dialog.getWindow().clearFlags(8);
                }
            });
        }
    }
}
