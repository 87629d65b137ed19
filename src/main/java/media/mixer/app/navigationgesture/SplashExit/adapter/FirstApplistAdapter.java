/*
 * Binds a list of AppList entries to a RecyclerView, one first_splash_list_item card per entry,
 * with the entry's name and a Glide-loaded icon. Font, marquee selection and the click handler are
 * set once when a holder is created. onBindViewHolder only swaps text and image, so a recycled
 * holder shows whichever entry it is bound to next. A tap on the card reads the entry at the
 * holder's current adapter position and opens its app URL with an ACTION_VIEW intent.
 */
package media.mixer.app.navigationgesture.SplashExit.adapter;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.SplashExit.Global.Globals;
import media.mixer.app.navigationgesture.SplashExit.modal.AppList;

public class FirstApplistAdapter extends RecyclerView.Adapter<FirstApplistAdapter.AppListViewHolder> {
    ArrayList<AppList> appList = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Holds only the most recently inflated row; each onCreateViewHolder call overwrites it.
     */
    View currentView;

    public FirstApplistAdapter(Context context, ArrayList<AppList> appList) {
        this.context = context;
        this.appList = appList;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent for layout params but left unattached, as
        // RecyclerView attaches it itself.
        currentView = layoutInflater.inflate(R.layout.first_splash_list_item, parent, false);
        return new AppListViewHolder(currentView);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        holder.nameView.setText(appList.get(position).getAppName());
        // @TargetApi only tells lint this method targets API 21, where setClipToOutline was added;
        // it adds no version check at run time.
        holder.logoView.setClipToOutline(true);


        // The launcher icon shows until the icon bitmap loads, center-cropped. Glide drops any
        // earlier request on this reused ImageView.
        Glide.with(context)
                .asBitmap()
                .load(appList.get(position).getAppImage())
                .apply(new RequestOptions()
                        .centerCrop()
                        .placeholder(R.mipmap.ic_launcher))
                .into(holder.logoView);

    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    class AppListViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView logoView;
        LinearLayout cardView;

        /**
         * Runs once per created holder, not per bind, so per-row setup here lasts across every
         * entry the holder later shows.
         */
        public AppListViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtName);
            nameView.setTypeface(Globals.setFont(context));
            nameView.setSelected(true);
            logoView = itemView.findViewById(R.id.imgLogo);
            cardView = itemView.findViewById(R.id.cvApp);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // getAdapterPosition is read at click time, so the tap opens the entry the
                        // holder currently shows, not the one it was first created for.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(appList.get(getAdapterPosition()).getAppUrl())));
                    } catch (ActivityNotFoundException anfe) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}
