/*
 * Keeps trend configurations in named groups in memory and converts them to and from
 * pretty-printed JSON for a settings file. Each TrendConfig is written with a "_type" label from a
 * runtime type adapter, so lists of mixed subtypes can be read back as the right classes. readText
 * loads saved text into an empty store, and getDescription writes every group back. Any entry that
 * fails to convert is logged and dropped, while the rest of its group is kept.
 */
package com.alvero.youmonitor.metrics2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.alvero.settings.Described;
import com.alvero.settings.FileRegistry;
import com.alvero.util.Asserts;
import com.alvero.util.Log;
import com.alvero.util.json.RuntimeTypeAdapterFactory;
import com.alvero.youmonitor.metrics.build.AntTargetData;
import com.alvero.youmonitor.metrics.build.AntTargetInfo;
import com.alvero.youmonitor.metrics.build.AntTaskCountInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.AverageCpuModel;
import com.alvero.youmonitor.metrics.build.BuildDurationModel;
import com.alvero.youmonitor.metrics.build.EmptyMetricData;
import com.alvero.youmonitor.metrics.build.GradleBuildData;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationData;
import com.alvero.youmonitor.metrics.build.GradleTaskData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationData;
import com.alvero.youmonitor.metrics.build.JUnitTestKey;
import com.alvero.youmonitor.metrics.build.JUnitTestRecord;
import com.alvero.youmonitor.metrics.build.MaxMemoryModel;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;
import com.alvero.youmonitor.metrics.build.SuiteClassInfo;
import com.alvero.youmonitor.metrics.build.SuiteDurationInfo;
import com.alvero.youmonitor.metrics.build.TaskKey;
import com.alvero.youmonitor.metrics.build.TotalTestCountInfo;
import com.alvero.youmonitor.metrics.build.TotalTestDurationInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores trend configurations grouped by identifier and persists them as JSON.
 */
public final class TrendStore implements FileRegistry, Described {
    /**
     * Holds the class-to-label registrations; gson uses it to read and write "_type", and
     * typeNameOf looks labels up in it.
     */
    private final RuntimeTypeAdapterFactory<TrendConfig> typeFactory;
    private final Gson gson;

    /**
     * Maps a group id to its configs; each list is a copy made by putTrends.
     */
    private final Map<String, ArrayList<TrendConfig>> trendsByGroup = new HashMap<>();

    public TrendStore() {
        // These labels are the "_type" values saved in files, so renaming one stops saved entries
        // with the old label from being read as that class.
        this.typeFactory = RuntimeTypeAdapterFactory.of(TrendConfig.class, "_type")
                .registerSubtype(AntTargetData.class, "AntTargetCountTrend")
                .registerSubtype(AntTargetInfo.class, "AntTargetDurationTrend")
                .registerSubtype(AntTaskCountInfo.class, "AntTaskCountTrend")
                .registerSubtype(AntTaskDurationInfo.class, "AntTaskDurationTrend")
                .registerSubtype(AverageCpuModel.class, "BuildAvgCpuUsageTrend")
                .registerSubtype(BuildDurationModel.class, "BuildDurationTrend")
                .registerSubtype(MaxMemoryModel.class, "BuildMaxMemoryUsageTrend")
                .registerSubtype(EmptyMetricData.class, "FailedTestCountTrend")
                .registerSubtype(GradleBuildData.class, "GradleBuildCountTrend")
                .registerSubtype(GradleBuildDurationData.class, "GradleBuildDurationTrend")
                .registerSubtype(GradleTaskData.class, "GradleTaskCountTrend")
                .registerSubtype(TaskKey.class, "GradleTaskDurationTrend")
                .registerSubtype(JUnitTestKey.class, "JUnitMethodCallCountTrend")
                .registerSubtype(JUnitTestRecord.class, "JUnitMethodCallDurationTrend")
                .registerSubtype(JUnitTestCaseData.class, "JUnitTestCountTrend")
                .registerSubtype(JUnitTestCaseDurationData.class, "JUnitTestDurationTrend")
                .registerSubtype(SuiteClassInfo.class, "JUnitTestSuiteCountTrend")
                .registerSubtype(SuiteDurationInfo.class, "JUnitTestSuiteDurationTrend")
                .registerSubtype(MavenGoalInfo.class, "MavenGoalCountTrend")
                .registerSubtype(MavenGoalDurationInfo.class, "MavenGoalDurationTrend")
                .registerSubtype(MavenPhaseInfo.class, "MavenPhaseCountTrendConfig")
                .registerSubtype(MavenPhaseDurationInfo.class, "MavenPhaseDurationTrend")
                .registerSubtype(MavenProjectInfo.class, "MavenProjectCountTrend")
                .registerSubtype(MavenProjectDurationInfo.class, "MavenProjectDurationTrend")
                .registerSubtype(TotalTestCountInfo.class, "TotalTestCountTrend")
                .registerSubtype(TotalTestDurationInfo.class, "TotalTestDurationTrend");
        // gson gets the type factory so TrendConfig values carry and honor "_type", and pretty
        // printing indents the saved text.
        this.gson = new GsonBuilder()
                .setPrettyPrinting()
                .registerTypeAdapterFactory(typeFactory)
                .create();
    }

    /**
     * Read a group of Trend Models providing the group's identifier.
     *
     * @return the group's models, or {@code null} if there is no such group
     */
    public final ArrayList<? extends TrendConfig> getTrends(final @NotNull String id) {
        // Returns the stored list itself, not a copy, so changing the result changes the store.
        return trendsByGroup.get(id);
    }

    /**
     * Rewrite a group of Trend Models. Do not keep models if the param is {@code null}.
     */
    public final void putTrends(final @NotNull String id, List<? extends TrendConfig> models) {
        // Null removes the group, while an empty list keeps the id with an empty group.
        if (models == null) {
            trendsByGroup.remove(id);
        } else {
            // Copies the input so later changes to the caller's list do not reach the store.
            ArrayList<TrendConfig> group = new ArrayList<>(models);
            trendsByGroup.put(id, group);
        }
    }

    /**
     * @return {@code null} if serialization fails.
     */
    @Nullable
    public final JsonObject toJsonObject(final @NotNull TrendConfig config) {
        JsonElement element;
        try {
            // A JsonParseException during serialization, or a JSON null result below, both make
            // this return null.
            element = gson.toJsonTree(config);
        } catch (JsonParseException ex) {
            return null;
        }
        if (element.isJsonNull()) {
            return null;
        }
        return element.getAsJsonObject();
    }

    /**
     * @return {@code null} if deserialization fails.
     */
    @Nullable
    public final TrendConfig fromJsonObject(final @NotNull JsonObject data) {
        try {
            // The "_type" field picks which registered subtype gson builds.
            return gson.fromJson(data, TrendConfig.class);
        } catch (JsonParseException ex) {
            // readText logs the same object again when it sees this null.
            Log.warn("Cannot deserialize; obj=" + gson.toJson(data));
            return null;
        }
    }

    public final String typeNameOf(final @NotNull TrendConfig config) {
        Class<? extends TrendConfig> klass = config.getClass();
        // Looks up the label registered for the config's runtime class in the type factory.
        return typeFactory.getLabel(klass);
    }

    @NotNull
    @Override
    public String getName() {
        // Together with getFileExtension, this describes the store's file to FileRegistry.
        return "trends";
    }

    @NotNull
    @Override
    public String getFileExtension() {
        return ".json";
    }

    /**
     * Sets the data from a file presented as the param.
     *
     * @param json Data presented as a JSON string
     */
    @Override
    public void readText(final @NotNull String json) {
        // Reading is meant only for a store with no groups yet.
        if (!trendsByGroup.isEmpty()) {
            Asserts.fail();
        }
        // Empty text means nothing was saved, and the store stays empty.
        if (json.isEmpty()) {
            return;
        }
        // Expected shape: an object mapping group ids to arrays, e.g. {"a": [{"_type":
        // "BuildDurationTrend", ...}]} gives group "a" with one BuildDurationModel.
        JsonObject tree = gson.fromJson(json, JsonObject.class);
        for (String key : tree.keySet()) {
            JsonArray array = tree.getAsJsonArray(key);
            // Capacity matches the array, but the group can end up shorter, because failed entries
            // are skipped.
            ArrayList<TrendConfig> group = new ArrayList<>(array.size());
            for (JsonElement element : array) {
                JsonObject object = element.getAsJsonObject();
                TrendConfig config = fromJsonObject(object);
                if (config != null) {
                    group.add(config);
                } else {
                    Log.warn("Cannot deserialize; obj=" + object);
                }
            }
            // Stored even if every entry failed, which leaves the id with an empty group.
            putTrends(key, group);
        }
    }

    /**
     * Returns data for saving to a file.
     */
    @NotNull
    @Override
    public String getDescription() {
        // Produces the same shape readText parses, with one array per group id.
        JsonObject json = new JsonObject();
        for (Map.Entry<String, ArrayList<TrendConfig>> entry : trendsByGroup.entrySet()) {
            ArrayList<TrendConfig> group = entry.getValue();
            JsonArray array = new JsonArray(group.size());
            // The array is attached before it is filled; JsonObject keeps that array, so the later
            // adds appear in the output.
            json.add(entry.getKey(), array);
            for (TrendConfig config : group) {
                JsonObject object = toJsonObject(config);
                if (object != null) {
                    array.add(object);
                } else {
                    // A config that cannot be serialized is left out of the text but stays in
                    // memory.
                    Log.warn("Cannot serialize; config=" + config);
                }
            }
        }
        // Indented, because gson was built with setPrettyPrinting.
        String text = gson.toJson(json);
        return text;
    }
}
