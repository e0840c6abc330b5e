/*
 * Debug screen that lists DNS packet entries from the application's PacketsRepository and shows
 * the current "vpnDns" value from AppConfig. The repository is fetched once in onCreate, while
 * views and click handlers are wired in onPostResume, so they are set again on every resume. The
 * list is never updated in place: clear and refresh each install a new Adapter, which reads the
 * count and each entry from the repository by position.
 */
package com.ixrolix.awax.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrolix.awax.AppConfig;
import com.ixrolix.awax.AwaxCommonApp;
import com.ixrolix.awax.PacketsRepository;
import com.ixrolix.awax.R;

public class DebugActivity extends AppCompatActivity {

    TextView dnsText;
    PacketsRepository packetsRepository;
    RecyclerView list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug);
        // Shared instance owned by the Application subclass, so the list shows entries recorded
        // elsewhere in the app.
        packetsRepository = ((AwaxCommonApp)getApplication()).getPacketsRepository();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();

        this.list = findViewById(R.id.list);
        this.list.setAdapter(new Adapter());
        findViewById(R.id.close).setOnClickListener(v -> {
            finish();
        });

        dnsText = findViewById(R.id.dnsText);
        dnsText.setText(AppConfig.INSTANCE.getValue("vpnDns"));

        findViewById(R.id.clearButton).setOnClickListener(v -> {
            // The repository is emptied before the new adapter is made, so that adapter reports a
            // count of zero.
            packetsRepository.clear();
            this.list.setAdapter(new Adapter());
        });

        findViewById(R.id.refreshButton).setOnClickListener(v -> {
            this.list.setAdapter(new Adapter());
            dnsText.setText(AppConfig.INSTANCE.getValue("vpnDns"));
        });

    }

    /**
     * Inner, non-static class so it can read the enclosing activity's repository; it keeps no
     * copy, so later repository changes appear only once an adapter is rebuilt.
     */
    public class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return packetsRepository.count();
        }

        @Override
        public void onBindViewHolder(Adapter.ViewHolder holder, int position) {

            PacketsRepository.DnsPacket item = packetsRepository.get(position);

            holder.id.setText(String.valueOf(item.id));
            holder.domain.setText(item.domain);
            holder.status.setText(item.status);
            holder.dns.setText(item.dns);

        }

        @NonNull
        @Override
        public Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_packet, parent, false));
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView id;
            TextView domain;
            TextView status;
            TextView dns;

            public ViewHolder(View root) {
                super(root);
                this.id = root.findViewById(R.id.id);
                this.dns = root.findViewById(R.id.dns);
                this.domain = root.findViewById(R.id.domain);
                this.status = root.findViewById(R.id.status);
            }
        }
    }

}
