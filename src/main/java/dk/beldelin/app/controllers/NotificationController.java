/*
 * Tracks unread notification counts per site and keeps local lists of received notifications and
 * private messages. updateNotificationCounts sends one request covering all stored accounts, with
 * this controller as its delegate. The response refreshes the per-site map and the total, and then
 * listeners are told. The received lists are created per site on first access and handed out live,
 * so the removal helpers edit those same lists and refresh the matching system notification.
 */
package dk.beldelin.app.controllers;

import dk.beldelin.app.application.BeldelinApplication;
import dk.beldelin.app.helpers.Helper;
import dk.beldelin.app.model.dto.common.Account;
import dk.beldelin.app.model.dto.notifications.Notification;
import dk.beldelin.app.model.dto.notifications.NotificationCount;
import dk.beldelin.app.net.BeldelinRequest;
import dk.beldelin.app.net.requests.PostGetNotificationsCount;
import dk.beldelin.app.notifications.PrivateMessageNotification;
import dk.beldelin.app.tasks.BeldelinNetTaskDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Notification Controller maintains actual counts of notifications for accounts, and provides access to these.
 * The Controller is based on a singleton model.
 *
 */
public class NotificationController implements BeldelinNetTaskDelegate<List<NotificationCount>>{


    public static NotificationController instance = null;
    public static synchronized NotificationController getInstance() {
        if (instance == null) {
            instance = new NotificationController();
        }
        return instance;
    }


    public int totalCount = 0;
    /**
     * Keyed by site id; entries are only added or replaced, so a site missing from a later
     * response keeps its old count.
     */
    public Map<Integer, NotificationCount> mNotificationCountMap = new HashMap<>();
    public List<NotificationControllerListener> mListeners = new ArrayList<NotificationControllerListener>();

    public Map<Integer, List<Notification>> mReceivedNotifications = new HashMap<>();
    public Map<Integer, List<Notification>> mReceivedPrivateMessages = new HashMap<>();

    public NotificationCount getNotificationCount(int siteId) {
        // Returns null for a site that no count response has included yet.
        if (mNotificationCountMap.containsKey(siteId)) return mNotificationCountMap.get(siteId);
        return null;
    }

    public synchronized List<Notification> getReceivedNotifications(int siteId) {
        // Creates and stores an empty list on the first request for a site; callers get the stored
        // list itself, so their changes persist.
        List<Notification> notificationList = mReceivedNotifications.get(siteId);
        if (notificationList == null)
        {
            notificationList = new ArrayList<Notification>();
            mReceivedNotifications.put(siteId, notificationList);
        }
        return  notificationList;
    }

    public synchronized List<Notification> getReceivedPrivateMessages(int siteId) {
        List<Notification> privateMessageList = mReceivedPrivateMessages.get(siteId);
        if (privateMessageList == null)
        {
            privateMessageList = new ArrayList<Notification>();
            mReceivedPrivateMessages.put(siteId, privateMessageList);
        }
        return privateMessageList;
    }

    public interface NotificationControllerListener{
        void onNotificationCountsChanged();
    };

    @Override
    public void onRequestFinished(BeldelinRequest<List<NotificationCount>> request, List<NotificationCount> responseContent) {
        // The total is rebuilt from this response only; for example, counts of 3 and 4 for two
        // sites give 7.
        totalCount = 0;
        for (NotificationCount notificationCount : responseContent)
        {
            mNotificationCountMap.put(notificationCount.siteId, notificationCount);
            totalCount += notificationCount.totalCount;
        }
        for (NotificationControllerListener listener : mListeners) {
            listener.onNotificationCountsChanged();
        }
    }

    /**
     * A failure leaves the previous counts and total in place and notifies no one.
     */
    @Override
    public void onRequestFailed(BeldelinRequest request, Exception e) {

    }

    public void updateNotificationCounts() {
        PersistentDataController persistentController = PersistentDataController.getInstance();
        List<Account> accounts = persistentController.getActiveAccounts();
        // With no stored accounts nothing is sent, so the counts and listeners stay as they were.
        if (accounts.size() == 0) return;
        PostGetNotificationsCount request = new PostGetNotificationsCount(accounts);
        request.execute(this);
    }

    public void removeRecievedNotification(int itemId, int siteId) {
        List<Notification> recievedNotifications = getReceivedNotifications(siteId);

        for (Notification notification: recievedNotifications)
        {
            if (notification.itemId == itemId)
            {
                // Stopping right after the removal keeps the for-each loop from advancing its
                // iterator over a changed list; only the first match is removed.
                recievedNotifications.remove(notification);
                Helper.updateNewCommentNotification(BeldelinApplication.instance,siteId, false);
                break;
            }
        }

    }

    public void removeRecievedPrivateMessage(int itemId, int siteId) {
        List<Notification> recievedPrivateMessages = getReceivedPrivateMessages(siteId);

        for (Notification privateMessage: recievedPrivateMessages)
        {
            if (privateMessage.itemId == itemId)
            {
                recievedPrivateMessages.remove(privateMessage);
                // The site's system notification is refreshed only when a message was actually
                // removed.
                PrivateMessageNotification.update(BeldelinApplication.instance,siteId, false);
                break;
            }
        }
    }
}
