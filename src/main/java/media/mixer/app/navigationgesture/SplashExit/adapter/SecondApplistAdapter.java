/*
 * Binds a list of AppList entries to a RecyclerView, one second_splash_list_item card per entry,
 * with the entry's name and a Glide-loaded icon. Each new holder looks up its views, sets the font
 * and marquee selection, and attaches a click handler. It also stores the screen width in the
 * adapter. onBindViewHolder then only swaps text and image, so recycled holders show the entry
 * they are bound to next. A tap opens the entry's app URL through an ACTION_VIEW intent and falls
 * back to a toast when nothing can handle it.
 */
package media.mixer.app.navigationgesture.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public class SecondApplistAdapter extends RecyclerView.Adapter<SecondApplistAdapter.AppListViewHolder> {

    ArrayList<AppList> appList = new ArrayList<>();
    Context context;
    LayoutInflater layoutInflater;
    /**
     * Set to the display width in pixels each time a holder is created; onBindViewHolder does not
     * read it.
     */
    private int width;
    View currentView;


    public SecondApplistAdapter(Context context, ArrayList<AppList> appList) {
        this.context = context;
        this.appList = appList;
        layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for layout params but left unattached, since RecyclerView
        // attaches holders itself.
        currentView = layoutInflater.inflate(R.layout.second_splash_list_item, parent, false);
        return new AppListViewHolder(currentView);
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {

        // Only name and image change per bind. Everything else on the row was set when the holder
        // was built.
        holder.nameView.setText(appList.get(position).getAppName());
        // Glide replaces any pending load on this reused ImageView. It shows the launcher icon
        // until the center-cropped bitmap arrives.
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
        FrameLayout mainLayout;
        TextView nameView;
        ImageView logoView;
        LinearLayout cardView;

        public AppListViewHolder(View itemView) {
            super(itemView);
            // Screen width is read from the context's display metrics, so it reflects the
            // orientation at holder creation time.
            width = context.getResources().getDisplayMetrics().widthPixels;
            // mainLayout and cardView are separate views of the same row; only cardView takes
            // clicks.
            mainLayout = itemView.findViewById(R.id.cv_main);
            nameView = itemView.findViewById(R.id.txtName);
            nameView.setTypeface(Globals.setFont(context));
            nameView.setSelected(true);
            logoView = itemView.findViewById(R.id.imgLogo);
            cardView = itemView.findViewById(R.id.card_view);

            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The entry is looked up by getAdapterPosition at tap time, so a tap
                        // follows the holder's current binding.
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
