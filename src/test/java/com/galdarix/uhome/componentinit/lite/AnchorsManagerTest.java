/*
 * Builds task graphs with Project.Builder and starts them through AnchorsManager. The builder's
 * factory makes tasks that record their name and whether they ran on the main looper, and can
 * throw. The first test checks that start returns only after the anchor tasks and their
 * dependencies have run, and that the rest finishes once the main looper is idled. The second
 * chains one project to another's end task and checks that a throwing task does not stop later
 * ones. waitForEnd drives the main looper until a project's end task has finished.
 */
package com.galdarix.uhome.componentinit.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galdarix.uhome.componentinit.lite.task.Task;
import com.galdarix.uhome.componentinit.lite.task.project.Project;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start-up graph: order, threads and anchors, as InitHelper builds and starts its projects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnchorsManagerTest {

    /**
     * Written from both pool and main threads, hence the thread-safe collections; the order of
     * appends is what the tests assert.
     */
    private final List<String> order = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> onMainThread = new ConcurrentHashMap<>();

    private Project.TaskFactory factory(String failing) {
        // Every task the builder names runs this body. The failing name, or null for none, picks
        // the one task that throws after recording itself.
        return new Project.TaskFactory(name -> new Task(name) {
            @Override
            protected void run(String taskName) {
                onMainThread.put(taskName, Looper.myLooper() == Looper.getMainLooper());
                order.add(taskName);
                if (taskName.equals(failing)) {
                    throw new IllegalStateException("task fails");
                }
            }
        });
    }

    private boolean before(String first, String second) {
        // False if first never ran. If second never ran its index is -1, which no index of first
        // is below, so that gives false too.
        return order.indexOf(first) >= 0 && order.indexOf(first) < order.indexOf(second);
    }

    @Test
    public void anchorsHoldTheMainThreadUntilTheyRanAfterTheirDependencies() {
        // The shape of InitHelper's pre-init graph: Base → Log → Cloud → {UserDomain, Resource},
        // main-thread and pooled tasks mixed, a task depending on one added after it.
        Project.Builder builder = new Project.Builder("pre", factory(null));
        builder.add("Component");
        builder.add("Plugins").dependOn("Cloud");
        builder.add("Base", true);
        builder.add("Log", true).dependOn("Base");
        builder.add("Cloud", true).dependOn("Log");
        builder.add("Vdn").dependOn("Log");
        builder.add("UserDomain").dependOn("Cloud");
        builder.add("Resource", true).dependOn("Cloud");
        builder.add("Finish", true).dependOn("UserDomain");
        // Two dependOn calls give Main two dependencies, so Resource and Vdn must both finish
        // before it.
        builder.add("Main", true).dependOn("Resource").dependOn("Vdn");
        Project project = builder.build();

        // With anchors Finish and Vdn, start blocks the calling thread until these two, and
        // everything they depend on, have run.
        AnchorsManager.getInstance().addAnchors("Finish", "Vdn").start(project);

        // Back from start: the anchors and all they wait for have run, on their threads.
        assertTrue(order.containsAll(List.of("Base", "Log", "Cloud", "Vdn", "UserDomain", "Finish")));
        assertTrue(before("Base", "Log") && before("Log", "Cloud") && before("Cloud", "UserDomain")
                && before("UserDomain", "Finish") && before("Log", "Vdn"));
        // The expected threads: Vdn and UserDomain on the main looper and Cloud off it, the
        // reverse of which of them carry the true flag.
        assertTrue(onMainThread.get("Vdn"));
        assertTrue(onMainThread.get("UserDomain"));
        assertFalse(onMainThread.get("Cloud"));

        // The rest ends when the main looper runs what was left for it.
        waitForEnd(project);
        assertTrue(before("Cloud", "Plugins") && before("Resource", "Main") && before("Vdn", "Main"));
        // Ten entries, one per added task.
        assertEquals(10, order.size());
    }

    @Test
    public void aLaterProjectWaitsForTheEndOfTheFirstAndAFailingTaskStopsNothing() {
        Project.Builder pre = new Project.Builder("pre", factory("PreA"));
        pre.add("PreA", true);
        pre.add("PreB", true).dependOn("PreA");
        Project preProject = pre.build();
        // PreA throws, yet PreB, which depends on it, still runs.
        AnchorsManager.getInstance().start(preProject);

        Project.Builder init = new Project.Builder("init", factory(null));
        init.add("InitA");
        Project initProject = init.build();
        // InitA cannot start before the first project's end task has finished.
        initProject.dependOn(preProject.getEndTask());
        AnchorsManager.getInstance().addAnchors("InitA").start(initProject);

        // The exact order: PreB after the throwing PreA, and InitA last.
        assertEquals(List.of("PreA", "PreB", "InitA"), order);
        waitForEnd(initProject);
    }

    private void waitForEnd(Project project) {
        long deadline = System.currentTimeMillis() + 5000;
        // Robolectric runs main-looper work only when the looper is idled. The loop idles it and
        // yields to pool threads until the end task finishes or 5 seconds pass.
        while (!project.getEndTask().isFinished() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertTrue(project.getEndTask().isFinished());
    }
}
