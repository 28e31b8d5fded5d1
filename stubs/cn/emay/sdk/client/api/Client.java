/*
 * Stand-in for the outside SMS gateway client library (package cn.emay.sdk), which no package registry serves.
 * Written from the project's caller (helper/SMSHelper): only the members it uses. It sends nothing: each
 * account lives in the memory of this JVM, and sent messages are kept there to be read back.
 */
package cn.emay.sdk.client.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SMS gateway client for one software serial number. The serial number must be registered
 * (registEx) before messages are sent. Each account starts with a balance of 100.0; every mobile
 * a message is sent to costs one unit.
 * <p>Return codes: 0 success; -1 empty serial number or key; -2 serial number not registered
 * with this key; -3 no mobile or no content; -4 balance too low for the mobiles.
 */
public class Client {

    private static final double START_BALANCE = 100.0;

    /** Accounts by serial number. */
    private static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private final String softwareSerialNo;
    private final String key;

    public Client(String softwareSerialNo, String key) {
        this.softwareSerialNo = softwareSerialNo;
        this.key = key;
    }

    /**
     * Registers the serial number with this client's key and the password. Registering again
     * keeps the balance and the sent messages.
     * @param password the account password
     * @return 0, or -1 when the serial number or key is empty
     */
    public int registEx(String password) {
        if (isEmpty(softwareSerialNo) || isEmpty(key)) {
            return -1;
        }
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(softwareSerialNo);
            if (account == null) {
                account = new Account();
                ACCOUNTS.put(softwareSerialNo, account);
            }
            account.key = key;
            account.password = password;
        }
        return 0;
    }

    /**
     * Sends one message to the mobiles, recorded for {@link #getSentMessages(String)}.
     * @param mobiles the receivers' mobile numbers
     * @param content the message
     * @param priority the sending priority
     * @return 0 on success, otherwise a negative code (see the class comment)
     */
    public int sendSMS(String[] mobiles, String content, int priority) {
        synchronized (ACCOUNTS) {
            Account account = registeredAccount();
            if (account == null) {
                return -2;
            }
            if (mobiles == null || mobiles.length == 0 || isEmpty(content)) {
                return -3;
            }
            if (account.balance < mobiles.length) {
                return -4;
            }
            account.balance -= mobiles.length;
            account.sent.add(new SentMessage(mobiles.clone(), content, priority));
        }
        return 0;
    }

    /**
     * @return the balance of the account, or -2 when the serial number is not registered with this key
     */
    public double getBalance() {
        synchronized (ACCOUNTS) {
            Account account = registeredAccount();
            return account == null ? -2 : account.balance;
        }
    }

    /**
     * @param softwareSerialNo a serial number
     * @return the messages sent for it, oldest first (empty when none)
     */
    public static List<SentMessage> getSentMessages(String softwareSerialNo) {
        synchronized (ACCOUNTS) {
            Account account = ACCOUNTS.get(softwareSerialNo);
            return account == null ? Collections.<SentMessage>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(account.sent));
        }
    }

    /**
     * @return the account of the serial number when it is registered with this client's key, else null
     */
    private Account registeredAccount() {
        Account account = ACCOUNTS.get(softwareSerialNo);
        return account != null && account.key.equals(key) ? account : null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** A registered serial number. */
    private static class Account {
        private String key;
        private String password;
        private double balance = START_BALANCE;
        private final List<SentMessage> sent = new ArrayList<>();
    }

    /** One message as sent: its receivers, content and priority. */
    public static class SentMessage {
        private final String[] mobiles;
        private final String content;
        private final int priority;

        SentMessage(String[] mobiles, String content, int priority) {
            this.mobiles = mobiles;
            this.content = content;
            this.priority = priority;
        }

        public String[] getMobiles() {
            return mobiles.clone();
        }

        public String getContent() {
            return content;
        }

        public int getPriority() {
            return priority;
        }
    }
}
