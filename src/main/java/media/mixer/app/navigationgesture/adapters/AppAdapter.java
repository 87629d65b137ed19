/*
 * Binds a list of AppObject entries to RecyclerView cells showing label and icon, and reports the
 * picked app's package name to the listener on tap. The list is held by reference, so changes to
 * it show only after the adapter is notified.
 */
package media.mixer.app.navigationgesture.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import media.mixer.app.navigationgesture.R;
import media.mixer.app.navigationgesture.listener.PickAppListener;
import media.mixer.app.navigationgesture.objects.AppObject;

/**
 * Grid cells of the app picker: icon and label. A tap reports the app's package.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    private Context context;
    private ArrayList<AppObject> appList;
    private PickAppListener listener;

    public AppAdapter(Context context, ArrayList<AppObject> appList, PickAppListener listener) {
        this.context = context;
        this.appList = appList;
        this.listener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the view itself.
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        // app is final so the click listener set below reports this row's package; each bind
        // replaces the listener, so recycled holders never report an old row.
        final AppObject app = appList.get(position);
        holder.tvAppLabel.setText(app.getAppLabel());
        // The icon string is an android.resource URI, which Glide loads asynchronously into the
        // recycled view.
        Glide.with(context).load(Uri.parse(app.getAppIcon())).into(holder.imAppIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the package name is passed on; the label is not.
                listener.onAppPicked(app.getPkgName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView imAppIcon;
        TextView tvAppLabel;

        AppViewHolder(View itemView) {
            super(itemView);
            imAppIcon = itemView.findViewById(R.id.im_app_icon);
            tvAppLabel = itemView.findViewById(R.id.tv_app_label);
        }
    }
}
