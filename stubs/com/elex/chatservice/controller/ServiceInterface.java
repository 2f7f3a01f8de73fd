/*
 * Stand-in for the game's service interface: holds the delegate that the host game registers.
 */
package com.elex.chatservice.controller;

public class ServiceInterface {
    /** What the game does for the chat service. */
    public interface ServiceDelegate {
        void loadChatRoomMembers();
    }

    private static ServiceDelegate serviceDelegate;

    public static void setServiceDelegate(ServiceDelegate delegate) {
        serviceDelegate = delegate;
    }

    public static ServiceDelegate getServiceDelegate() {
        return serviceDelegate;
    }
}
