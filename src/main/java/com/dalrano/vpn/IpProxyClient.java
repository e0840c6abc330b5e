package com.dalrano.vpn;

import android.annotation.SuppressLint;
import android.util.Log;

import com.dalrano.vpn.tcp.TcpProxyClient;
import com.dalrano.vpn.udp.UdpProxyClient;
import com.ixrolix.awax.PacketsRepository;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads IP packets from the tunnel on this one thread and hands each to the UDP or TCP proxy.
 * Only one reader may run, because readPacketFromLocal works on shared fields of the service.
 */
@SuppressLint("LogNotTimber")
public class IpProxyClient extends Thread {
    private static final String TAG = "IpProxyClient";

    private final VpnServiceImpl vpnService;
    private final UdpProxyClient udpProxyClient;
    private final TcpProxyClient tcpProxyClient;
    private volatile boolean runned = true;

    public IpProxyClient(VpnServiceImpl vpnService, PacketsRepository packetsRepository) throws IOException {
        super("A_IpProxyClient");
        this.vpnService = vpnService;
        udpProxyClient = new UdpProxyClient(vpnService, packetsRepository);
        tcpProxyClient = new TcpProxyClient(vpnService);
    }

    /**
     * A failed read is logged and the loop goes on while the VPN is started; the service restarts
     * the tunnel itself where needed.
     */
    @Override
    public void run() {
        while (runned) {
            try {
                ByteBuffer packet = vpnService.readPacketFromLocal();
                if (TcpIpUtils.isUdp(packet)) {
                    udpProxyClient.processUdpRequest(packet);
                } else if (TcpIpUtils.isTcp(packet)) {
                    tcpProxyClient.processTcpRequest(packet);
                }
            } catch (Throwable e) {
                Log.e(TAG, "run: ", e);
                if (!VpnServiceImpl.STARTED) {
                    runned = false;
                }
            }
        }
    }

    /**
     * Stops the read loop after its current read, then both proxies.
     */
    public void shutdown() {
        runned = false;
        udpProxyClient.shutdown();
        tcpProxyClient.shutdown();
    }
}
