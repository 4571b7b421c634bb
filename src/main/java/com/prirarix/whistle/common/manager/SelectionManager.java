/*
 * Holds the single app-wide set of picked notice receivers and builds the JSON a notice is sent
 * with. setSelected routes a bean by its receiver type to two maps. The flat map holds one bean
 * per key, and the list map holds every object picked under that key. setSelected keeps a key in
 * the flat map only while its list is non-empty. Code that fills the flat maps directly should
 * call fillLists so the lists cover those receivers. getReceiverJson, getKey and getAddress read
 * the flat maps and filters when sending. clear resets everything, including the loaded org tree.
 */
package com.prirarix.whistle.common.manager;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prirarix.whistle.common.entity.AuthAdhocBean;
import com.prirarix.whistle.common.entity.AuthLabelBean;
import com.prirarix.whistle.common.entity.BaseBean;
import com.prirarix.whistle.common.entity.BaseOrgBean;
import com.prirarix.whistle.common.entity.CustomOrgListBean;
import com.prirarix.whistle.common.entity.OrgInfoBean;
import com.prirarix.whistle.common.entity.OrgTreeBean;
import com.prirarix.whistle.common.entity.OrgUserBean;
import com.prirarix.whistle.common.entity.SelectFilterBean;
import com.prirarix.whistle.common.utils.WhistleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The receivers picked for a notice: orgs, users, custom groups, adhoc groups, labels and filter
 * values, each keyed by its select key, plus the org tree loaded so far (path to children).
 * There is one selection in the app; the maps are also reached under their older names.
 */
public final class SelectionManager {
    private static SelectionManager instance;

    /**
     * orgTree caches the tree levels loaded so far. selectPath maps each picked key to a select
     * path, written in setSelected.
     */
    public final Map<String, OrgTreeBean> orgTree = new HashMap<String, OrgTreeBean>();
    public final Map<String, String> selectPath = new HashMap<String, String>();

    /** The picked receivers: select key to the bean. */
    public final Map<String, OrgInfoBean> selectedOrgs = new LinkedHashMap<String, OrgInfoBean>();
    public final Map<String, OrgUserBean> selectedUsers = new LinkedHashMap<String, OrgUserBean>();
    public final Map<String, CustomOrgListBean.GroupInfo> selectedCustomOrgs = new LinkedHashMap<String, CustomOrgListBean.GroupInfo>();
    public final Map<String, AuthAdhocBean> selectedAdhocs = new LinkedHashMap<String, AuthAdhocBean>();
    public final Map<String, AuthLabelBean> selectedLabels = new LinkedHashMap<String, AuthLabelBean>();
    /**
     * setSelected never touches filter values; callers edit this map directly, and hasSelection
     * counts it too.
     */
    public final Map<String, List<SelectFilterBean.FilterItemBean>> selectedFilters = new LinkedHashMap<String, List<SelectFilterBean.FilterItemBean>>();

    /**
     * Every bean object picked under a select key: the same receiver may be picked as several
     * objects (in the tree, in a search), and it stays picked until each is unpicked.
     */
    public final Map<String, List<OrgInfoBean>> orgMap = new LinkedHashMap<String, List<OrgInfoBean>>();
    public final Map<String, List<OrgUserBean>> userMap = new LinkedHashMap<String, List<OrgUserBean>>();
    public final Map<String, List<CustomOrgListBean.GroupInfo>> groupMap = new LinkedHashMap<String, List<CustomOrgListBean.GroupInfo>>();
    public final Map<String, List<AuthAdhocBean>> adhocMap = new LinkedHashMap<String, List<AuthAdhocBean>>();
    public final Map<String, List<AuthLabelBean>> labelMap = new LinkedHashMap<String, List<AuthLabelBean>>();

    public static synchronized SelectionManager getInstance() {
        if (instance == null) {
            instance = new SelectionManager();
        }
        return instance;
    }

    private SelectionManager() {
    }

    /**
     * The org tree loaded so far: a node's path ("-id-id...") to its children.
     */
    public Map<String, OrgTreeBean> getSelectedMap() {
        return orgTree;
    }

    public Map<String, OrgInfoBean> getOrgMap() {
        // Returns the flat map of picked orgs, not orgMap, whose values are lists.
        return selectedOrgs;
    }

    public Map<String, OrgUserBean> getUserMap() {
        return selectedUsers;
    }

    /**
     * getFilterMap and getFilterItems return the same map.
     */
    public Map<String, List<SelectFilterBean.FilterItemBean>> getFilterMap() {
        return selectedFilters;
    }

    public Map<String, List<SelectFilterBean.FilterItemBean>> getFilterItems() {
        return selectedFilters;
    }

    private Map mapOf(BaseBean bean) {
        // Any other receiver type gives null. Then isSelected answers false, getSelectedBean
        // returns null and setSelected returns without change.
        switch (bean.getReceiverType()) {
            case BaseBean.RECEIVER_TYPE_GROUP:
                return selectedCustomOrgs;
            case BaseBean.RECEIVER_TYPE_ORG:
                return selectedOrgs;
            case BaseBean.RECEIVER_TYPE_USER:
                return selectedUsers;
            case BaseBean.RECEIVER_TYPE_ADHOC:
                return selectedAdhocs;
            case BaseBean.RECEIVER_TYPE_LABEL:
                return selectedLabels;
            default:
                return null;
        }
    }

    private Map listMapOf(BaseBean bean) {
        // Uses the same switch as mapOf, so for any bean both return maps of the same receiver
        // type or both return null. setSelected relies on this when it uses the list map after
        // checking only the flat one.
        switch (bean.getReceiverType()) {
            case BaseBean.RECEIVER_TYPE_GROUP:
                return groupMap;
            case BaseBean.RECEIVER_TYPE_ORG:
                return orgMap;
            case BaseBean.RECEIVER_TYPE_USER:
                return userMap;
            case BaseBean.RECEIVER_TYPE_ADHOC:
                return adhocMap;
            case BaseBean.RECEIVER_TYPE_LABEL:
                return labelMap;
            default:
                return null;
        }
    }

    public boolean isSelected(BaseBean bean) {
        Map map = mapOf(bean);
        // Checks the key, not the object, so any object with the same select key counts as picked.
        return map != null && map.containsKey(bean.getSelectKey());
    }

    /**
     * The bean held in the selection for the same key, which may be another object than the one
     * passed in (e.g. a search result row).
     */
    public BaseBean getSelectedBean(BaseBean bean) {
        Map map = mapOf(bean);
        return map == null ? null : (BaseBean) map.get(bean.getSelectKey());
    }

    /**
     * Picking adds the object under its key; unpicking removes that object, and the key stays
     * picked while other objects remain under it.
     */
    @SuppressWarnings("unchecked")
    public void setSelected(boolean selected, BaseOrgBean bean) {
        Map map = mapOf(bean);
        Map<String, List> listMap = listMapOf(bean);
        if (map == null) {
            return;
        }
        // Objects are compared with ==, not equals. Two distinct objects for one receiver, such as
        // a tree row and a search row, are therefore tracked separately.
        String key = bean.getSelectKey();
        List objects = listMap.get(key);
        if (selected) {
            if (objects == null) {
                objects = new ArrayList();
                listMap.put(key, objects);
            }
            if (!containsObject(objects, bean)) {
                objects.add(bean);
            }
            // The first object picked stays the one held in the flat map; later picks under the
            // key only join the list.
            if (!map.containsKey(key)) {
                map.put(key, bean);
            }
            // Overwritten on every pick, so it holds the path of the object picked last.
            selectPath.put(key, bean.getSelectPath());
        } else {
            if (objects != null) {
                removeObject(objects, bean);
            }
            // Example: picking tree row A, then search row B, under key k gives list [A, B] and
            // flat map A. Unpicking A leaves [B], and since the flat map held A, it now holds B.
            // Unpicking B empties the list and drops k from all three maps. A key with no list is
            // dropped outright.
            if (objects == null || objects.isEmpty()) {
                listMap.remove(key);
                map.remove(key);
                selectPath.remove(key);
            } else if (map.get(key) == bean) {
                map.put(key, objects.get(0));
            }
        }
    }

    /**
     * An identity search, so that equal but distinct objects stay separate.
     */
    private static boolean containsObject(List objects, Object bean) {
        for (Object o : objects) {
            if (o == bean) {
                return true;
            }
        }
        return false;
    }

    private static void removeObject(List objects, Object bean) {
        // Walks backwards so that removing an entry doesn't shift the ones still to check.
        for (int i = objects.size() - 1; i >= 0; i--) {
            if (objects.get(i) == bean) {
                objects.remove(i);
            }
        }
    }

    /**
     * Puts each receiver held in the flat maps, which the picker and a draft fill directly, under
     * its key in the lists too, and drops the lists of keys no longer picked.
     */
    public void fillLists() {
        fillList(selectedCustomOrgs, groupMap);
        fillList(selectedOrgs, orgMap);
        fillList(selectedUsers, userMap);
        fillList(selectedAdhocs, adhocMap);
        fillList(selectedLabels, labelMap);
    }

    private static <T> void fillList(Map<String, T> picked, Map<String, List<T>> lists) {
        // Lists whose keys left the flat map are dropped first. Each picked key without a list
        // then gets one holding just its flat-map bean. Keys that already have a list keep it
        // unchanged.
        lists.keySet().retainAll(picked.keySet());
        for (Map.Entry<String, T> entry : picked.entrySet()) {
            if (!lists.containsKey(entry.getKey())) {
                List<T> objects = new ArrayList<T>();
                objects.add(entry.getValue());
                lists.put(entry.getKey(), objects);
            }
        }
    }

    public boolean hasSelection() {
        // Filter values count as a selection even when no receiver is picked.
        return !selectedOrgs.isEmpty() || !selectedUsers.isEmpty() || !selectedCustomOrgs.isEmpty()
                || !selectedAdhocs.isEmpty() || !selectedLabels.isEmpty() || !selectedFilters.isEmpty();
    }

    public void clear() {
        selectedOrgs.clear();
        selectedUsers.clear();
        selectedCustomOrgs.clear();
        selectedAdhocs.clear();
        selectedLabels.clear();
        orgMap.clear();
        userMap.clear();
        groupMap.clear();
        adhocMap.clear();
        labelMap.clear();
        selectedFilters.clear();
        selectPath.clear();
        // Also drops the loaded org tree, so the picker must load it again.
        orgTree.clear();
    }

    /**
     * The picked orgs, users and custom groups as the receiver json a notice is sent with:
     * {"org":[...],"user":[...],"custom":[...]}.
     */
    public String getReceiverJson() {
        JsonObject json = new JsonObject();
        // The flat maps are LinkedHashMaps, so each array lists receivers in the order their keys
        // were first picked. Adhoc groups, labels and filters are left out here.
        json.add("org", WhistleUtils.gson.toJsonTree(selectedOrgs.values()));
        json.add("user", WhistleUtils.gson.toJsonTree(selectedUsers.values()));
        json.add("custom", WhistleUtils.gson.toJsonTree(selectedCustomOrgs.values()));
        return json.toString();
    }

    /**
     * The picked adhoc groups and labels by id: {"adhoc":[ids],"label":[ids]}.
     */
    public String getKey() {
        JsonObject json = new JsonObject();
        json.add("adhoc", idArray(selectedAdhocs));
        json.add("label", idArray(selectedLabels));
        return json.toString();
    }

    /**
     * Collects getId of each bean in map order. An empty map gives an empty array, so getKey
     * always has both fields.
     */
    static JsonArray idArray(Map<String, ? extends BaseBean> map) {
        JsonArray array = new JsonArray();
        for (BaseBean bean : map.values()) {
            array.add(bean.getId());
        }
        return array;
    }

    /**
     * The picked filter values by field, as the filter string of a notice.
     */
    public static String getAddress() {
        // Always reads the singleton's filters, and builds a new Gson with FilterExclusionStrategy
        // on each call.
        SelectionManager manager = getInstance();
        return new GsonBuilder().setExclusionStrategies(new FilterExclusionStrategy(manager)).create()
                .toJson(manager.selectedFilters);
    }
}
