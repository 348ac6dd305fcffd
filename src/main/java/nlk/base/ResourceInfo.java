/*
 * Keeps every property of a resource as an entry in one ExtHashtable under the string keys
 * declared here, and wraps that table in typed getters and setters that cast what they read. The
 * constructor fills in two fresh ids, the given names and type, a size of 0 and both times. A few
 * getters give a default for a missing entry: size 0, creator "undefined", an empty keyword list.
 * The server and folder ids it came from are plain fields beside the table, not entries in it.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

/**
 * What is known of a stored resource (a map, a folder, an image, a web address ...): its id,
 * name, description, type, size, dates, keywords and the people behind it, all kept in a table
 * under the keys below. A folder's size is the number of resources it holds. The server and folder
 * it was read from are cached with it on the client.
 */
public class ResourceInfo implements Serializable, Cloneable {

  public static final String ID_KEY = "_id";
  public static final String RESOURCE_ID_KEY = "_resourceId";
  public static final String NAME_KEY = "_resourceName";
  public static final String DESCRIPTION_KEY = "_resourceDescription";
  public static final String MIMETYPE_KEY = "_resourceMIMEType";
  public static final String OTHER_TYPE_INFO_KEY = "_resourceOtherTypeInfo";
  public static final String SIZE_KEY = "_resourceSize";
  public static final String OWNER_KEY = "_resourceOwner";
  public static final String OWNER_EMAIL_KEY = "_resourceOwnerEmail";
  public static final String OWNER_ORGANIZATION_KEY = "_resourceOwnerOrganization";
  public static final String CREATOR_KEY = "_resourceCreator";
  public static final String CREATOR_EMAIL_KEY = "_resourceCreatorEmail";
  public static final String CREATOR_ORGANIZATION_KEY = "_resourceCreatorOrganization";
  public static final String AUTHOR_KEY = "_resourceAuthor";
  public static final String AUTHOR_EMAIL_KEY = "_resourceAuthorEmail";
  public static final String AUTHOR_ORGANIZATION_KEY = "_resourceAuthorOrganization";
  public static final String TIME_ADDED_KEY = "_timeResourceAdded";
  public static final String TIME_MODIFIED_KEY = "_timeResourceModified";
  public static final String KEYWORDS_KEY = "_keywords";
  public static final String LOCALE_KEY = "_locale";
  public static final String URL_KEY = "_urlToResource";
  public static final String THUMBNAIL_KEY = "_thumbnail";

  public static final String ALIAS_TARGET_LOCATION_KEY = "_aliasTargetLocation";
  public static final String ALIAS_TARGET_NAME_KEY = "_aliasTargetName";
  public static final String ALIAS_TARGET_MIMETYPE_KEY = "_aliasTargetMIMEType";
  public static final String ALIAS_TARGET_OTHERTYPEINFO_KEY = "_aliasTargetOtherTypeInfo";

  /**
   * All properties live here; if put stores a value of another type under a key, that key's getter
   * fails with ClassCastException on its cast.
   */
  private ExtHashtable _table = new ExtHashtable(24);

  /**
   * Kept outside the table, so they are not among its keys or those of getPreThumbnailKeys, yet
   * still copied by clone as plain fields.
   */
  private ObjectId _cachedServerId;
  private ObjectId _cachedProjectId;

  public ResourceInfo(String name, String description, String owner, String creator,
                      MIMEType mimeType) {
    ExtDate now = new ExtDate();
    // Two separate new ids: the entry id and the resource id start out different.
    put(ID_KEY, new ObjectId());
    put(RESOURCE_ID_KEY, new ObjectId());
    put(NAME_KEY, name);
    put(DESCRIPTION_KEY, description);
    put(OWNER_KEY, owner);
    put(CREATOR_KEY, creator);
    put(MIMETYPE_KEY, mimeType);
    // Stored as an Integer so the cast in getResourceSize holds.
    put(SIZE_KEY, Integer.valueOf(0));
    put(TIME_ADDED_KEY, now);
    // A second date object with the same time, so the added and modified entries don't share one
    // object.
    put(TIME_MODIFIED_KEY, new ExtDate(now.getTime()));
  }

  /** The keys of a folder listing: all but the thumbnail. */
  public static Vector getPreThumbnailKeys() {
    // A new Vector on each call, holding every key above except THUMBNAIL_KEY in the order of the
    // array, so a caller may change it freely.
    Vector keys = new Vector();
    String[] names = {ID_KEY, RESOURCE_ID_KEY, NAME_KEY, DESCRIPTION_KEY, MIMETYPE_KEY,
        OTHER_TYPE_INFO_KEY, SIZE_KEY, OWNER_KEY, OWNER_EMAIL_KEY, OWNER_ORGANIZATION_KEY,
        CREATOR_KEY, CREATOR_EMAIL_KEY, CREATOR_ORGANIZATION_KEY, AUTHOR_KEY, AUTHOR_EMAIL_KEY,
        AUTHOR_ORGANIZATION_KEY, TIME_ADDED_KEY, TIME_MODIFIED_KEY, KEYWORDS_KEY, LOCALE_KEY,
        URL_KEY, ALIAS_TARGET_LOCATION_KEY, ALIAS_TARGET_NAME_KEY, ALIAS_TARGET_MIMETYPE_KEY,
        ALIAS_TARGET_OTHERTYPEINFO_KEY};
    for (int i = 0; i < names.length; i++) keys.addElement(names[i]);
    return keys;
  }

  public Object get(String key) {
    return _table.get(key);
  }

  /** Stores a value under a key; null removes the key. */
  public Object put(String key, Object value) {
    return _table.put(key, value);
  }

  public Object getTrans(String key) {
    return _table.getTrans(key);
  }

  public Object putTrans(String key, Object value) {
    return _table.putTrans(key, value);
  }

  public ObjectId getId() {
    return (ObjectId) get(ID_KEY);
  }

  /**
   * Replaces only the entry id; the resource id under RESOURCE_ID_KEY stays as it was.
   */
  public void setIdToNewId(ObjectId id) {
    put(ID_KEY, id);
  }

  public ObjectId getResourceId() {
    return (ObjectId) get(RESOURCE_ID_KEY);
  }

  public void setNewResourceId(ObjectId id) {
    put(RESOURCE_ID_KEY, id);
  }

  public String getResourceName() {
    return (String) get(NAME_KEY);
  }

  public void setResourceName(String name) {
    put(NAME_KEY, name);
  }

  public String getResourceDescription() {
    return (String) get(DESCRIPTION_KEY);
  }

  public void setResourceDescription(String description) {
    put(DESCRIPTION_KEY, description);
  }

  public MIMEType getResourceMIMETypeRef() {
    return (MIMEType) get(MIMETYPE_KEY);
  }

  public void setResourceMIMETypeRef(MIMEType mimeType) {
    put(MIMETYPE_KEY, mimeType);
  }

  public String getResourceOtherTypeInfo() {
    return (String) get(OTHER_TYPE_INFO_KEY);
  }

  public void setResourceOtherTypeInfo(String info) {
    put(OTHER_TYPE_INFO_KEY, info);
  }

  /** Bytes for a resource, number of resources held for a folder. */
  public int getResourceSize() {
    Integer size = (Integer) get(SIZE_KEY);
    // A missing entry, such as one removed by putting null, reads as 0 instead of failing to
    // unbox.
    return size == null ? 0 : size.intValue();
  }

  public void setResourceSize(int size) {
    put(SIZE_KEY, Integer.valueOf(size));
  }

  public String getResourceOwner() {
    return (String) get(OWNER_KEY);
  }

  public void setResourceOwner(String owner) {
    put(OWNER_KEY, owner);
  }

  public String getResourceOwnerEmail() {
    return (String) get(OWNER_EMAIL_KEY);
  }

  public String getResourceOwnerOrganization() {
    return (String) get(OWNER_ORGANIZATION_KEY);
  }

  /** The creator, "undefined" when nobody is named. */
  public String getResourceCreator() {
    String creator = (String) get(CREATOR_KEY);
    // Only a missing entry maps to "undefined"; an empty name comes back as it is.
    return creator == null ? "undefined" : creator;
  }

  public void setResourceCreator(String creator) {
    put(CREATOR_KEY, creator);
  }

  public String getResourceCreatorEmail() {
    return (String) get(CREATOR_EMAIL_KEY);
  }

  public String getResourceCreatorOrganization() {
    return (String) get(CREATOR_ORGANIZATION_KEY);
  }

  /** The author, null when none was given. */
  public String getResourceAuthor() {
    return (String) get(AUTHOR_KEY);
  }

  public String getResourceAuthorEmail() {
    return (String) get(AUTHOR_EMAIL_KEY);
  }

  public String getResourceAuthorOrganization() {
    return (String) get(AUTHOR_ORGANIZATION_KEY);
  }

  /**
   * Each argument goes to its own key, so a null one removes just that entry and the other two are
   * still set.
   */
  public void setResourceAuthorInfo(String author, String email, String organization) {
    put(AUTHOR_KEY, author);
    put(AUTHOR_EMAIL_KEY, email);
    put(AUTHOR_ORGANIZATION_KEY, organization);
  }

  public ExtDate getTimeResourceAddedRef() {
    return (ExtDate) get(TIME_ADDED_KEY);
  }

  public ExtDate getTimeResourceModifiedRef() {
    return (ExtDate) get(TIME_MODIFIED_KEY);
  }

  public void setTimeResourceModified(ExtDate time) {
    put(TIME_MODIFIED_KEY, time);
  }

  /** The keywords, an empty list when none were given. */
  public Vector getKeywords() {
    Vector keywords = (Vector) get(KEYWORDS_KEY);
    // The empty Vector made for a missing entry isn't stored, so adding to it changes nothing;
    // setKeywords stores a list.
    return keywords == null ? new Vector() : keywords;
  }

  public void setKeywords(Vector keywords) {
    put(KEYWORDS_KEY, keywords);
  }

  public Locale getLocale() {
    return (Locale) get(LOCALE_KEY);
  }

  public void setLocale(Locale locale) {
    put(LOCALE_KEY, locale);
  }

  public void clearURLToResource() {
    // Removes the URL entry straight from the table rather than through put.
    _table.remove(URL_KEY);
  }

  public ObjectId getCachedServerId() {
    return _cachedServerId;
  }

  public void cacheServerId(ObjectId serverId) {
    _cachedServerId = serverId;
  }

  public ObjectId getCachedProjectId() {
    return _cachedProjectId;
  }

  public void cacheProjectId(ObjectId projectId) {
    _cachedProjectId = projectId;
  }

  public Object clone() throws CloneNotSupportedException {
    // super.clone copies the fields, so the copy would share the table; it gets the table's own
    // clone instead, while the cached ids are copied as they are.
    ResourceInfo copy = (ResourceInfo) super.clone();
    copy._table = (ExtHashtable) _table.clone();
    return copy;
  }

  public String toString() {
    // Missing parts print as null; a new info named "Map1" with no type gives "Map1 (null, " then
    // its resource id and ")".
    return getResourceName() + " (" + getResourceMIMETypeRef() + ", " + getResourceId() + ")";
  }

  private static final long serialVersionUID = 1L;
}
