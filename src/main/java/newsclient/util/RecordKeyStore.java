/*
 * Maps string keys to byte-array values, using two MIDP record stores: one holds key records that
 * point to record ids in the second, which holds the value bytes. A static registry of open store
 * names, guarded by registryLock, makes open wait while another instance has the same name open;
 * close clears the name and wakes those waiters. An instance must be opened before getValue or
 * putValue is called, and closed afterwards to release the name. Each lookup goes from
 * findKeyRecordId to findDataRecordId to dataStore, and all record access is serialized on the
 * per-instance lock.
 */
package newsclient.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

// Key records (key name + data record id) live in one store, values in "<name>_data".
public final class RecordKeyStore {
  //.....................................................................................
  private static final Object registryLock = new Object();
  /**
   * Names currently held open by any instance; the first constructor creates it, and it is read or
   * changed only while holding registryLock.
   */
  private static Vector openStores = null;

  private String storeName = null;
  private RecordStore keyStore = null;
  private RecordStore dataStore = null;

  /**
   * Guards this instance's two stores; it is separate from registryLock, so record access here
   * never holds up opens or closes of other names.
   */
  private final Object lock = new Object();
  //=====================================================================================
  public RecordKeyStore(String storeName) {
    synchronized (registryLock) {
      if (openStores == null) {
        openStores = new Vector();
      }
    }

    this.storeName = storeName;
  }
  //.....................................................................................
  public final void open() throws RecordStoreException {
    synchronized (registryLock) {
      // The name is checked again after every wake-up because notifyAll wakes all waiters and only
      // one of them may take the name; an interrupt is ignored and the wait resumes. Example: if
      // two instances are both named "news", the second waits here until the first calls close.
      while (isRegistered(storeName)) {
        try {
          registryLock.wait();
        } catch (InterruptedException ex) { }
      }

      // The check and the add happen in the same synchronized block, so two threads cannot both
      // register the same name.
      register(storeName);
    }

    synchronized (lock) {
      // The key store and the data store are opened together, and each is created if absent. When
      // either fails, close releases what was opened and the name.
      if (keyStore == null && this.dataStore == null) {
        try {
          keyStore = RecordStore.openRecordStore(storeName, true);
          this.dataStore = RecordStore.openRecordStore(storeName + "_data", true);
        } catch (RecordStoreException ex) {
          // close also unregisters the name and notifies waiters, so a failed open leaves no
          // thread blocked on this name.
          close();
          throw ex;
        }
      }
    }
  }
  //.....................................................................................
  public final void close() throws RecordStoreException {
    synchronized (lock) {
      if (keyStore != null) {
        keyStore.closeRecordStore();
        keyStore = null;
      }

      if (dataStore != null) {
        dataStore.closeRecordStore();
        dataStore = null;
      }
    }

    synchronized (registryLock) {
      // This runs even when neither store was open, and it removes only the first matching name;
      // open never registers a name twice.
      unregister(storeName);
      registryLock.notifyAll();
    }
  }
  //.....................................................................................
  public final byte[] getValue(String key) throws RecordStoreException {
    byte[] ret = null;

    synchronized (lock) {
      int dataRID = -1;

      // A key with no key record yields -1, so null is returned.
      if ((dataRID = findDataRecordId(key)) != -1) {
        ret = dataStore.getRecord(dataRID);
      }
    }

    return ret;
  }
  //.....................................................................................
  public final byte[] putValue(String key, byte[] value) throws RecordStoreException {
    byte[] ret = null;

    synchronized (lock) {
      int keyRecordId = findKeyRecordId(key);

      // For an existing key, the old bytes are returned and the data record is overwritten in
      // place, leaving the key record unchanged. For a new key, the value is added first so that
      // its record id can be stored in the key record, and null is returned.
      if (keyRecordId != -1) {
        int dataRID = findDataRecordId(key);
        ret = dataStore.getRecord(dataRID);

        dataStore.setRecord(dataRID, value, 0, value.length);
      } else {
        int dataRID = dataStore.addRecord(value, 0, value.length);
        addKeyRecord(key, dataRID);
      }
    }

    return ret;
  }
  //.....................................................................................
  private int findKeyRecordId(String key) throws RecordStoreException {
    int keyRecordId = -1;
    RecordEnumeration records = null;

    // The filter decodes the leading UTF string of each key record and compares it with key; a
    // record that fails to decode is logged and counts as no match. Only the first match is used.
    if ((records = keyStore.enumerateRecords(new RecordFilter() {
      private String keyName = null;

      {
        keyName = key;
      }

      public final boolean matches(byte[] rec) {
        boolean ret = false;

        try {
          ByteArrayInputStream bis = new ByteArrayInputStream(rec);
          DataInputStream dis = new DataInputStream(bis);

          ret = keyName.equals(dis.readUTF());
        } catch (Exception ex) {
          System.err.println("Error filtering key record id: " + ex);
        }

        return ret;
      }
    }, null, false)).hasNextElement()) {
      keyRecordId = records.nextRecordId();
    }
    records.destroy();

    return keyRecordId;
  }
  //.....................................................................................
  private int findDataRecordId(String key) throws RecordStoreException {
    int dataRID = -1;

    int krid = findKeyRecordId(key);

    try {
      if (krid != -1) {
        byte[] kr = keyStore.getRecord(krid);

        ByteArrayInputStream bis = new ByteArrayInputStream(kr);
        DataInputStream dis = new DataInputStream(bis);

        String keyName = dis.readUTF();

        // The stored name is compared again before the int that follows it is read as the data
        // record id.
        if (keyName.equals(key)) {
          dataRID = dis.readInt();
        }
      }
    } catch (IOException ex) {
      System.err.println("Error getting data rid: " + ex);
    }

    return dataRID;
  }
  //.....................................................................................
  private int addKeyRecord(String key, int dataRID) throws RecordStoreException {
    int ret = -1;

    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);

      // Key record layout is a modified-UTF key with a 2-byte length prefix, followed by a 4-byte
      // data record id. The filter and findDataRecordId read fields in this same order. An
      // IOException makes this method return -1.
      dos.writeUTF(key);
      dos.writeInt(dataRID);
      dos.flush();

      byte[] kr = bos.toByteArray();

      ret = keyStore.addRecord(kr, 0, kr.length);

      dos.close();
      bos.close();
    } catch (IOException ex) {
      System.err.println("Error adding key record: " + ex);
    }

    return ret;
  }
  //.....................................................................................
  private static boolean isRegistered(String name) {
    boolean ret = false;
    // The scan is linear, and the caller must hold registryLock.
    Enumeration e = openStores.elements();

    while (e.hasMoreElements()) {
      String sName = (String) e.nextElement();

      if (sName.equals(name)) {
        ret = true;
        break;
      }
    }

    return ret;
  }
  //.....................................................................................
  private static void register(String name) {
    openStores.addElement(name);
  }
  //.....................................................................................
  private static void unregister(String name) {
    for (int i = 0; i < openStores.size(); i++) {
      if (name.equals(openStores.elementAt(i))) {
        openStores.removeElementAt(i);
        break;
      }
    }
  }
}
