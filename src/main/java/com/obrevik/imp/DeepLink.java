/*
 * Resolves an incoming deep link into an app screen. resolveDeepLink takes the short-link code
 * from the URI and asks the ObreVik API which item it points to. Its callback then opens the
 * program, venue or actor screen with that item's id. The callback is given the activity, and the
 * context starts the new screen, so both must be supplied to the constructor.
 */
package com.obrevik.imp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obrevik.imp.communication.common.CallbackBase;
import com.obrevik.imp.communication.common.IObreVikApi;
import com.obrevik.imp.communication.common.RefreshCallback;
import com.obrevik.imp.datamodels.shortlink.ShortlinkDataModel;
import com.obrevik.imp.datamodels.shortlink.ShortlinkParamModel;
import com.obrevik.imp.managers.ApiManager;
import com.obrevik.imp.managers.UIManager;

public class DeepLink {

    Context context;
    Activity activity;
    String link;

    public DeepLink(Context context, Activity activity) {
        this.activity = activity;
        this.context = context;

    }

    /**
     * A null data keeps the link from an earlier call, and on a first call leaves it null so the
     * split throws. Any exception raised while building and sending the request is printed and
     * swallowed.
     */
    public void resolveDeepLink(Uri data) {
        try{
            if(data != null)
                link = data.toString();

            // Splitting on "/" yields the scheme with its colon, an empty string, the host, then
            // the path segments, so index 4 is the second path segment. A link with fewer segments
            // throws and is caught below.
            String shortLink = link.split("/")[4];

            IObreVikApi api = ApiManager.getObreVikApi();
            ShortlinkParamModel params = new ShortlinkParamModel(shortLink);
            CallbackBase<ShortlinkDataModel> callback = new CallbackBase<ShortlinkDataModel>(activity, new RefreshCallback() {
                @Override
                public void setRefreshing(boolean is) {

                }
            }) {

                @Override
                public void onSuccess(ShortlinkDataModel shortlinkDataModel) {
                    // Only these three item types open a screen; any other type does nothing. Each
                    // screen gets the numeric id as a string extra under its own key.
                    if (shortlinkDataModel.ItemType.equals("NetProgram_Id")) {
                        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.PROGRAM");
                        intent.putExtra("programId", Integer.toString(shortlinkDataModel.Item_Id));
                        context.startActivity(intent);

                    } else if (shortlinkDataModel.ItemType.equals("Venue_Id")) {
                        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.VENUE");
                        intent.putExtra("venueId", Integer.toString(shortlinkDataModel.Item_Id));
                        context.startActivity(intent);


                    } else if (shortlinkDataModel.ItemType.equals("Actor_Id")) {


                        Intent intent = UIManager.getIntentForSingleTopActivity("com.obrevik.intent.action.ACTOR");
                        intent.putExtra("actorId", Integer.toString(shortlinkDataModel.Item_Id));
                        context.startActivity(intent);


                    }
                }
            };
            api.get_shortlink_data(params, callback);

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
