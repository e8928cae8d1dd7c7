/*
 * Removes resources that are no longer needed, from disk and from the repository.
 * tryCleanUselessResource is the main path. If activeList is blank it loads the cached lists
 * through queryActiveResList and returns in that same call, wiping everything only when nothing is
 * active. So the cleaning path below runs on a later call, or after queryActiveResList has already
 * been called, and it uses lists that are not reloaded. That path groups active resources by type
 * and name and keeps one per group; it marks the rest, plus status "1" resources, as useless, then
 * removes their query and relation records, files and rows. tryCleanUselessFile separately deletes
 * files under the root that match no entry in a given info list.
 */
package com.galdarix.uhome.uplus.resource;

import com.galdarix.uhome.uplus.resource.delegate.system.FileDelegate;
import com.galdarix.uhome.uplus.resource.domain.UpResourceInfo;
import com.galdarix.uhome.uplus.resource.domain.UpResourceQuery;
import com.galdarix.uhome.uplus.resource.domain.UpResourceRelation;
import com.galdarix.uhome.uplus.resource.domain.UpResourceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 资源清理子任务：清理无用资源
 */
public class CleanUselessResourceTask {

    /**
     * 资源仓库接口对象
     */
    private UpResourceRepository repository;

    /**
     * 资源目录接口对象
     */
    private UpResourceDirectory directory;

    /**
     * 激活的资源列表
     */
    private List<UpResourceInfo> activeList;

    /**
     * Snapshot of every installed resource taken by queryActiveResList. It is null until that runs
     * and is never refreshed on later cleaning calls.
     */
    private List<UpResourceInfo> allResList;

    /**
     * Passed unchanged to the repository's query and relation batch deletes.
     */
    private List<UpResourceQuery> allQueries;

    private List<UpResourceRelation> allRelations;


    public CleanUselessResourceTask(UpResourceRepository repository, UpResourceDirectory directory) {
        this.repository = repository;
        this.directory = directory;
    }

    /**
     * 尝试删除本地资源文件及数据库中的资源信息
     *
     * @param uselessResList 无用版本的资源信息列表
     */
    protected void tryDeleteUpResourceList(List<UpResourceInfo> uselessResList) {
        // Each file is deleted on its own, and tryDeleteLocalResourceFile catches any failure, so
        // one bad entry neither stops the loop nor prevents the database delete that follows.
        for (UpResourceInfo info : uselessResList) {
            tryDeleteLocalResourceFile(info);
        }

        UpResourceLog.logger().info("尝试批量删除数据库本地资源信息，ResList:{}", uselessResList);
        // Rows are removed even when deleting their files failed.
        repository.batchDeleteResourceInfo(uselessResList);
    }

    /**
     * 尝试删除资源目录下的所有文件
     */
    protected void tryDeleteAllResFile() {
        UpResourceLog.logger().info("清理全部资源文件-->begin");

        String root = directory.getResourceRootFile();
        String tmp = directory.getResourceTempFile();
        FileDelegate delegate = directory.getFileDelegate();

        // Only direct children of the root are deleted. The temp directory is skipped so its
        // content survives.
        String[] paths = delegate.listSubPaths(root);
        if (!isBlank(paths)) {
            for (String path : paths) {
                if (UpResourceHelper.equals(path, tmp)) {
                    continue;
                }
                // The result is only logged; a failed delete does not stop the loop.
                boolean result = delegate.delete(path);
                UpResourceLog.logger().info("清理全部资源文件，名为[{}]的资源文件夹-->result:{}", path, result);
            }
        }

        UpResourceLog.logger().info("清理全部资源文件-->end");
    }

    /**
     * 尝试清理无用的资源文件
     *
     * @param infoList 查询的资源信息列表
     */
    protected void tryCleanUselessFile(List<UpResourceInfo> infoList) {
        UpResourceLog.logger().info("清理未匹配资源信息的文件-->begin");

        String root = directory.getResourceRootFile();
        FileDelegate delegate = directory.getFileDelegate();

        //Root下所有资源文件
        String[] paths = delegate.listSubPaths(root);

        if (isBlank(paths)) {
            UpResourceLog.logger().info("清理未匹配资源信息的文件-->end");
            return;
        }

        List<String> deleteList = getDeleteFileList(infoList, paths);

        for (String file : deleteList) {
            UpResourceLog.logger().info("文件[{}]:未匹配到资源信息，执行删除操作", file);
            boolean result = delegate.delete(file);
            UpResourceLog.logger().info("文件[{}]:未匹配到资源信息，删除操作{}", file, result ? "成功" : "失败");
        }

        UpResourceLog.logger().info("清理未匹配资源信息的文件-->end");
    }

    private boolean isBlank(String[] paths) {
        return paths == null || paths.length == 0;
    }

    private List<String> getDeleteFileList(List<UpResourceInfo> infoList, String[] paths) {
        List<String> delFiles = new ArrayList<>();

        FileDelegate delegate = directory.getFileDelegate();

        String resDir, resFile, resName, version[];

        for (String path : paths) {
            //临时文件不遍历
            if (UpResourceHelper.equals(path, directory.getResourceTempFile())) {
                continue;
            }
            //设备配置资源目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.DEVICE_CONFIG))) {
                continue;
            }
            //设备lua资源目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.LUA_DEVICE))) {
                continue;
            }
            //应用配置目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.CONFIG_APP))) {
                continue;
            }
            // function 目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.APP_FUNC_MODEL))) {
                continue;
            }
            // routes目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.ROUTES))) {
                continue;
            }
            // other资源目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.OTHER))) {
                continue;
            }
            // 配置文件资源目录不遍历
            if (UpResourceHelper.equals(path, directory.getResourceFileByType(UpResourceType.CONFIG_FILE))) {
                continue;
            }

            UpResourceLog.logger().info("遍历[{}]文件夹", path);

            //下级文件/文件夹
            String[] files = delegate.listSubPaths(path);

            if (isBlank(files)) {
                continue;
            }

            // Each type is found from the directory name, so all entries under one directory are
            // matched against the same type.
            resDir = delegate.getFilename(path);
            UpResourceType type = directory.getTypeByFileName(resDir);

            for (String file : files) {
                resFile = delegate.getFilename(file);
                // Splits on every "@": "foo@1@2" gives name "foo" and version "1", and the rest is
                // ignored.
                version = resFile.split("@");
                resName = version[0];

                //appComRes资源不删除
                if (resName.startsWith("appComRes")) {
                    continue;
                }

                //未匹配上
                if (version.length < 2 || null == UpResourceHelper.selectSpecificInfo(infoList, type, resName, version[1])) {
                    UpResourceLog.logger().info("文件[{}]:未匹配到资源信息，加入待删除列表", resFile);
                    delFiles.add(file);
                }
            }
        }

        return delFiles;
    }

    /**
     * 尝试删除本地资源
     *
     * @param info 资源信息
     */
    void tryDeleteLocalResourceFile(UpResourceInfo info) {
        // Catching Throwable means a bad path or a failed delete for one info is logged and never
        // reaches the caller's loop.
        try {
            String path = directory.getResourceFileByInfo(info);
            UpResourceLog.logger().info("尝试删除本地资源文件，path:{}", path);
            directory.getFileDelegate().delete(path);
        } catch (Throwable e) {
            UpResourceLog.logger().error("tryDeleteLocalResourceFile", e);
        }
    }

    /**
     * 查询已安装的资源列表
     */
    void queryActiveResList() {
        UpResourceLog.logger().info("queryActiveResList：获取所有已安装资源信息");
        // Stores the full list so that later id lookups and the active filter work from one
        // snapshot.
        allResList = repository.searchResourceList(null, null);

        //筛选激活的资源信息
        activeList = UpResourceHelper.filterInfoList(allResList, new UpResourceFilter.ActiveFilter());

        allQueries = repository.searchAllCondition();
        allRelations = repository.searchAllRelation();
    }

    /**
     * 尝试清理无用资源
     */
    void tryCleanUselessResource() {
        UpResourceLog.logger().info("tryCleanUselessResource：开始执行无用资源清理");

        // A non-blank activeList means queryActiveResList has already run, so the cached lists
        // below are all set.
        if (UpResourceHelper.isBlank(activeList)) {
            queryActiveResList();
            if (UpResourceHelper.isBlank(activeList)) {
                UpResourceLog.logger().info("tryCleanUselessResource: 资源信息列表为空，清理资源目录下的所有文件。");

                //删除所有文件
                tryDeleteAllResFile();
                //删除所有资源查询信息
                List<Long> allIds = this.repository.getResourceIds(allResList);
                this.repository.batchDeleteResourceQuery(allIds, allQueries, allRelations);
                this.repository.batchDeleteRelations(allIds, allRelations);
            }
            // Returns even when the reload found active resources, so no selective cleaning
            // happens in this call.
            return;
        }

        //获取所有激活版本的资源
        Map<String, List<UpResourceInfo>> infoMap = getActiveResListMap(activeList);
        Set<Long> usefulResIds = filterUsefulResourceIds(infoMap);
        List<UpResourceInfo> uselessResList = findUselessResList(activeList, usefulResIds);
        // Entries from this search are added after the active list has been filtered, so they are
        // removed whether or not they were in activeList.
        uselessResList.addAll(this.repository.searchResourceListByStatus("1", null, null, null));


        List<Long> uselessResIds = this.repository.getResourceIds(uselessResList);

        List<Long> allResIds = this.repository.getResourceIds(allResList);

        // Works on a copy so allResIds stays whole for the log. Example: all ids [1,2,3] with
        // useless [2] leaves useful ids [1,3], and removeSuccess is true.
        List<Long> allUsefulResIds = new ArrayList<>(allResIds);
        boolean allUsefulResIdsRemoveSuccess = allUsefulResIds.removeAll(uselessResIds);

        UpResourceLog.logger().info("clean useless allResourceIds={}, allUsefulResIds={}, uselessResIds={}, removeSuccess={} ",
                allResIds.size(), allUsefulResIds.size(), uselessResIds.size(), allUsefulResIdsRemoveSuccess);

        // 这里传递的是有用的资源ID
        this.repository.batchDeleteResourceQuery(allUsefulResIds, allQueries, allRelations);
        this.repository.batchDeleteRelations(allUsefulResIds, allRelations);
        // Files and rows go last, after the query and relation cleanup above.
        tryDeleteUpResourceList(uselessResList);
    }

    /**
     * 在资源列表中排除所有有用资源信息
     *
     * @param infoList     资源列表
     * @param usefulResIds usefulResIds 有用的资源IDs
     * @return 无用的资源列表
     */
    List<UpResourceInfo> findUselessResList(List<UpResourceInfo> infoList, Set<Long> usefulResIds) {
        // Null inputs give an empty list, and null entries are skipped. Theme resources and
        // OTHER-type resources are never returned, even when their ids are not in usefulResIds.
        List<UpResourceInfo> result = new ArrayList<>();
        if (infoList != null && usefulResIds != null) {
            for (UpResourceInfo info : infoList) {
                if (info != null) {
                    if (info.isThemeRes()) {
                        continue;
                    }
                    // other资源类型过滤，不删除
                    if (UpResourceHelper.equals(UpResourceType.OTHER.getText(), info.getType())) {
                        continue;
                    }

                    if (!usefulResIds.contains(info.getId())) {
                        result.add(info);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 过滤服务端推送的最新版本列表对应的资源id
     *
     * @param map 根据type&name分组的资源列表Map
     * @return set 服务端最新安装版本的资源id
     */
    private Set<Long> filterUsefulResourceIds(Map<String, List<UpResourceInfo>> map) {
        // Each group adds at most one id. A group for which filterByServerLatestInstalled returns
        // null, or returns an info with a null id, adds none, so every member of that group is
        // later treated as useless.
        Set<Long> usefulResIds = new HashSet<>();
        if (map != null) {
            for (Map.Entry<String, List<UpResourceInfo>> entry : map.entrySet()) {
                UpResourceInfo active = UpResourceHelper.filterByServerLatestInstalled(entry.getValue());
                if (active != null && active.getId() != null) {
                    usefulResIds.add(active.getId());
                }
            }
        }
        return usefulResIds;
    }

    /**
     * 按type&name对资源列表分组
     *
     * @param activeList 资源列表
     * @return 分组后的资源信息Map
     */
    private Map<String, List<UpResourceInfo>> getActiveResListMap(List<UpResourceInfo> activeList) {
        // A null list gives null rather than an empty map; filterUsefulResourceIds accepts that
        // null. The key joins type and name, so type "config" with name "home" becomes
        // "config&home". contains relies on UpResourceInfo.equals to drop repeats within a group.
        Map<String, List<UpResourceInfo>> map = new HashMap<>();

        if (activeList == null) {
            return null;
        }

        String key;

        for (UpResourceInfo info : activeList) {
            if (info == null) {
                continue;
            }
            key = String.format("%s&%s", info.getType(), info.getName());
            List<UpResourceInfo> list = map.get(key);
            if (list == null) {
                list = new ArrayList<>();
                list.add(info);
                map.put(key, list);
            } else if (!list.contains(info)) {
                list.add(info);
            }
        }

        return map;
    }
}
