package com.ixrolix.awax;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Log of the packets the VPN handled, written from the VPN's threads and read by the debug views.
 */
public interface PacketsRepository {

    void add(String id, String domain, String dns, String status);

    int count();

    DnsPacket get(int position);

    void clear();

    /**
     * Emits a new immutable snapshot of the whole log after every change.
     */
    StateFlow<List<DnsPacket>> getPacketsFlow();

    class DnsPacket {
        public final String id;
        public final String domain;
        public final String dns;
        public final String status;

        public DnsPacket(String id, String domain, String dns, String status) {
            this.id = id;
            this.domain = domain;
            this.dns = dns;
            this.status = status;
        }
    }

    /**
     * The in-memory log the app uses: the flow's current snapshot is the log. Changes are
     * synchronized, so threads see one order.
     */
    class Stub implements PacketsRepository {

        private final MutableStateFlow<List<DnsPacket>> packetsFlow = StateFlowKt.MutableStateFlow(Collections.emptyList());

        @Override
        public synchronized void add(String id, String domain, String dns, String status) {
            List<DnsPacket> packets = new ArrayList<>(packetsFlow.getValue());
            packets.add(new DnsPacket(id, domain, dns, status));
            packetsFlow.setValue(Collections.unmodifiableList(packets));
        }

        @Override
        public int count() {
            return packetsFlow.getValue().size();
        }

        @Override
        public DnsPacket get(int position) {
            return packetsFlow.getValue().get(position);
        }

        @Override
        public synchronized void clear() {
            packetsFlow.setValue(Collections.emptyList());
        }

        @Override
        public StateFlow<List<DnsPacket>> getPacketsFlow() {
            return packetsFlow;
        }
    }
}
