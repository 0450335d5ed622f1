/*
 * Runs one of many suspendable bodies, chosen by an integer id, on two values fixed at
 * construction and the argument passed at call time. The bodies register camera availability
 * callbacks and hand their cleanup to ib_2.a with a flow sink, forward flow collectors and
 * elements, and apply download status updates that arrive as a Flutter method call. Others pause
 * and persist running downloads, clear per-task maps on a schedule, and switch the torch twice to
 * resync its state. Each branch casts bound, captured or input to the type it needs, so an id
 * paired with values of the wrong types fails with ClassCastException. Most branches return Unit,
 * and a few return the result of the call they delegate to.
 */
package app.tasks

import app.tasks.h_2
import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.Build
import android.util.Log
import app.camera.d4_2
import app.camera.e1_2
import app.camera.e4_2
import app.camera.f1_2
import app.camera.f4_2
import app.camera.g1_2
import app.camera.g2_2
import app.camera.g4_2
import app.camera.h4_2
import app.camera.o0
import app.camera.p1_2
import app.camera.t0_2
import app.camera.u4_2
import app.camera.y_2
import ej.c0_2
import ej.g0_2
import ej.u1_2
import ej.u_2
import ej.z1_2
import fe.ib_2
import fe.lb_2
import gj.x_2
import hj.j
import io.flutter.plugin.common.MethodCall
import j6.l0_2
import java.util.concurrent.Executor
import kotlin.jvm.internal.z_2
import l6.w_2
import app.utils.LambdaTask
import o7.a0_2
import app.download.a3_2
import app.download.b3
import app.download.f3_2
import app.download.h1_2
import app.download.k5_2
import app.download.m4_2
import app.download.n1_2
import app.download.n2_2
import app.download.o3_2
import app.download.p4_2
import app.download.q3_2
import app.download.r0_2
import app.download.t3_2
import app.download.v0_2
import app.download.w2_2
import app.download.x1_2

/**
 * One of several coroutine bodies, picked by [taskId]. [captured] and [bound] hold the values
 * the chosen body works on; [invoke] runs it with the value it is started with.
 */
class TaskCoroutine(
    private val bound: Any?,
    private val captured: Any?,
    private val taskId: Int,
) {
    /**
     * Leaves bound null, so this constructor only suits ids whose branch never reads bound.
     */
    constructor(captured: Any?, taskId: Int) : this(null, captured, taskId)

    /**
     * Leaves both bound and captured null, which fits ids such as 19, 20, 25 and 26 that read
     * neither.
     */
    constructor(taskId: Int) : this(null, null, taskId)

    /**
     * Returns whatever the chosen branch yields: usually Unit, a delegated result for 1, 13, 14,
     * 23 and 24, and null for 15 or an unknown request type in 5.
     */
    suspend operator fun invoke(input: Any?): Any? {
        return when (taskId) {
            0 -> {
                val owner = bound as h_2
                // j8.h_2 is a different type from the imported h_2 that bound is cast to.
                val child = captured as j8.h_2
                val result = h_2.a(owner, child) as j8.j
                // A j8.d_2 result is turned into a thrown exception from its c field; any other
                // result lets the branch finish normally.
                if (result is j8.d_2) {
                    throw result.c
                }
                Unit
            }

            1 -> {
                val owner = bound as f8.e_2
                owner.b(captured as j8.h_2)
            }

            2 -> {
                val source = captured as t0_2
                val callbacks = source.c as d0.p_2
                val sink = input as x_2
                val cb = o0(sink)
                val manager = (source.b as ci.a_2).get() as CameraManager
                // On API 28 and above, the executor held in callbacks.j goes to y_2.h. Older
                // devices instead register with the handler returned by callbacks.a().
                if (Build.VERSION.SDK_INT >= 28) {
                    y_2.h(manager, callbacks.j.value as Executor, cb)
                } else {
                    manager.registerAvailabilityCallback(cb, callbacks.a())
                }
                // The manager and callback are bundled in a LambdaTask with id 2 and passed with
                // the sink to ib_2.a, so whatever runs there has both.
                ib_2.a(sink, LambdaTask(2, manager, cb))
                Unit
            }

            3 -> {
                val source = captured as g1_2
                val callbacks = source.a
                val sink = input as x_2
                val cb = e1_2(sink, source)
                val manager = source.c
                if (Build.VERSION.SDK_INT >= 28) {
                    y_2.h(manager, callbacks.g, cb)
                } else {
                    manager.registerAvailabilityCallback(cb, callbacks.a())
                }
                // Unlike branch 2, the LambdaTask gets the whole source rather than the manager.
                ib_2.a(sink, LambdaTask(3, source, cb))
                Unit
            }

            4 -> {
                val source = captured as p1_2
                val sink = input as x_2
                // The arguments are in the opposite order from branch 3, so a different e1_2
                // constructor is selected.
                val cb = e1_2(source, sink)
                val manager = source.a.get() as CameraManager
                manager.registerAvailabilityCallback(cb, source.b.a())
                // The cached ids in g are read under the lock on f. A cached value wins; otherwise
                // d() is queried, and a null result emits nothing.
                val cached = synchronized(source.f) {
                    source.g
                }
                if (cached != null) {
                    p1_2.e(sink, cached)
                } else {
                    val ids = source.d()
                    if (ids != null) {
                        p1_2.e(sink, ids)
                    }
                }
                ib_2.a(sink, LambdaTask(4, manager, cb))
                Unit
            }

            5 -> {
                val request = input as g2_2
                val store = captured as d4_2
                // Each known g2_2 subtype goes to its own store method. Any other subtype calls
                // j1.a_2.n() and returns null instead of Unit.
                when (request) {
                    is h4_2 -> store.h(request)
                    is e4_2 -> store.e(request)
                    is g4_2 -> store.g(request)
                    is f4_2 -> store.f(request)
                    else -> {
                        j1.a_2.n()
                        return null
                    }
                }
                Unit
            }

            6 -> {
                val sink = bound as hj.i_2
                // The second f1_2 argument is 1 here and 2 in branch 8, while the wrapped value
                // types differ.
                sink.a(f1_2(captured as u4_2, 1))
                Unit
            }

            7 -> {
                val value = captured
                Log.d("CXCP", "PruningProcessingQueue: Processing $value")
                // The c field of bound must itself be a TaskCoroutine, and it is invoked with the
                // captured value as its input.
                val handler = (bound as c0.a_2).c as TaskCoroutine
                handler(value)
                Unit
            }

            8 -> {
                val sink = bound as hj.i_2
                sink.a(f1_2(captured as e2.a_2, 2))
                Unit
            }

            9 -> {
                val collector = input as x_2
                (captured as ij.e_2).c(collector)
                Unit
            }

            10 -> {
                val collector = input as j
                (captured as ij.f_2).f(collector)
                Unit
            }

            11 -> {
                // The call argument itself is emitted into the captured j.
                val element = input
                (captured as j).emit(element)
                Unit
            }

            12 -> {
                val block = captured as ri.a_2
                // block runs exactly once whether or not l0_2.b throws. On failure it runs before
                // the error is rethrown, which gives finally-style ordering.
                try {
                    val coordinator = bound as l0_2
                    l0_2.b(coordinator)
                } catch (err: Throwable) {
                    block.invoke()
                    throw err
                }
                block.invoke()
                Unit
            }

            13 -> {
                // This is an unchecked cast, so a lambda with a different parameter type fails
                // only when it is called.
                val implementation = bound as suspend (w_2) -> Any?
                val callback = captured as w_2
                implementation(callback)
            }

            14 -> {
                val implementation = bound as suspend (Any?) -> Any?
                val wrapper = captured as z_2
                implementation(wrapper.a)
            }

            15 -> {
                val call = captured as MethodCall
                // Argument positions: 0 task id, 1 group, 2 status index, 3 optional exception
                // JSON, 4 optional network speed. These casts sit outside the try, so a bad entry
                // escapes the branch.
                val args = call.arguments as List<*>
                // This local taskId shadows the property for the rest of the branch.
                val taskId = args[0] as String
                val group = args[1] as String
                val status = args[2] as Int
                val parsedException = args[3] as String?
                try {
                    val exception = if (parsedException != null) {
                        uj.b_2.d.a(parsedException, q3_2.Companion.serializer()) as q3_2
                    } else {
                        null
                    }
                    val networkSpeed = args[4] as String?
                    val worker = p8.f0_2.E[taskId] as w2_2?
                    if (worker != null) {
                        // The status is an index into p4_2.entries, so an out-of-range value
                        // throws and is caught below. An unknown task id is ignored.
                        worker.q(group, p4_2.entries[status], exception, networkSpeed)
                    }
                    null
                } catch (e: Exception) {
                    Log.w("BackgroundDownloader", "Exception $e")
                    Log.w("BackgroundDownloader", "exceptionJson = $parsedException")
                    e.printStackTrace()
                    null
                }
            }

            16 -> {
                val store = captured as x1_2
                val iterator = gj.d_2(store.l)
                while (iterator.a() as Boolean) {
                    val task = iterator.c() as o3_2
                    // Each element the iterator yields from store.l is handed to x1_2.b together
                    // with the store.
                    x1_2.b(store, task)
                }
                Unit
            }

            17 -> {
                g0_2.j(5000L)
                val wrapper = bound as z_2
                val task = wrapper.a as n1_2
                // After g0_2.j(5000L), the captured key leaves n2_2.b only when task.b() equals
                // task.c.size, for example 3 of 3. At 2 of 3 the key stays.
                if (task.b() == task.c.size) {
                    n2_2.b.remove(captured as String)
                }
                Unit
            }

            18 -> {
                val task2 = captured as w2_2
                val job = task2.a
                val scope = input as c0_2
                // Polls until one exit applies. A false g0_2.t(scope) returns at once, and job.h()
                // starts b0.b_2 before returning. An id removed from f0_2.C sends pauseTasks and
                // breaks. Otherwise it calls g0_2.j(200L) and checks again.
                while (true) {
                    if (!g0_2.t(scope)) {
                        return Unit
                    }
                    if (job.h()) {
                        g0_2.H(z1_2.a, b0.b_2(task2, null, 16))
                        return Unit
                    }
                    // remove returns true only when the id was present, so one presence yields one
                    // pauseTasks message.
                    if (p8.f0_2.C.remove(job.p().a)) {
                        val task = job.p()
                        val kotlinXJson = uj.b_2.d
                        val snapshots = task2.v.map { it.d }
                        val serializable = kotlinXJson.b(tj.d_2(o3_2.Companion.serializer()), snapshots)
                        b3.c.e(p8.g0_2(task, "pauseTasks", serializable, null))
                        break
                    }
                    g0_2.j(200L)
                }
                // Only after the break, the resume data in v is serialized and sent as resumeData,
                // and then the status is set to paused.
                val task = job.p()
                val serializable = uj.b_2.d.b(tj.d_2(v0_2.Companion.serializer()), task2.v)
                b3.c.e(p8.g0_2(task, "resumeData", serializable, null))
                task2.x.E(p4_2.paused)
                Unit
            }

            19 -> {
                val iterator = gj.d_2(b3.a)
                while (iterator.a() as Boolean) {
                    val id = iterator.c() as String
                    // The wait is measured from b3.b. If 500 ms have passed, g0_2.j gets 1500, so
                    // removals follow b3.b by at least 2000 ms.
                    val elapsed = System.currentTimeMillis() - b3.b
                    if (elapsed < 2000L) {
                        g0_2.j(2000L - elapsed)
                    }
                    p8.f0_2.y.remove(id)
                    p8.f0_2.x.remove(id)
                    p8.f0_2.A.remove(id)
                    // The same id is dropped from all four maps in turn.
                    p8.f0_2.H.remove(id)
                }
                Unit
            }

            20 -> {
                val scope = input as c0_2
                val iterator = gj.d_2(b3.c)
                while (iterator.a() as Boolean) {
                    val request = iterator.c() as p8.g0_2
                    val reply = u_2()
                    // Each request gets a fresh u_2 reply and an a3_2 built from both, started
                    // through g0_2.x in the given scope.
                    g0_2.x(scope, jj.p_2.a, null, a3_2(request, reply, null), 2)
                }
                Unit
            }

            21 -> {
                val slot = bound as m4_2
                val task = captured as o3_2
                // Reports the captured task to t3_2.r with the running status.
                t3_2.r(slot.a, task, p4_2.running)
                Unit
            }

            22 -> {
                val wrapper = captured as z_2
                val task = bound as m4_2
                val resource = task.a
                m4_2.t.p(
                    resource.p(),
                    wrapper.a as p4_2,
                    task.h(),
                    task.k,
                    task.l,
                    task.m,
                    task.n,
                    task.o,
                    task.p,
                    resource.s(),
                )
                // t3_2.r is skipped only for a failed status while resource.p().r is nonzero. For
                // example, failed with r of 2 skips it, but failed with r of 0 does not.
                if (wrapper.a != p4_2.failed || resource.p().r == 0) {
                    t3_2.r(resource, resource.p(), wrapper.a as p4_2)
                }
                // Canceled tasks skip the image download manager, and so does any task when f0_2.M
                // is null.
                if (wrapper.a != p4_2.canceled) {
                    val imageDownloadManager = p8.f0_2.M
                    if (imageDownloadManager != null) {
                        imageDownloadManager.g(resource.p())
                    }
                }
                Unit
            }

            23 -> {
                val preferences = bound as Context
                val task = captured as o3_2
                // The branch result is whatever r0_2.a.e returns.
                r0_2.a.e(preferences, task)
            }

            24 -> {
                val preferences = bound as Context
                val wrapper = captured as z_2
                r0_2.a.g(preferences, wrapper.a as o3_2)
            }

            25 -> {
                val iterator = gj.d_2(k5_2.a)
                while (iterator.a() as Boolean) {
                    val function = iterator.c() as f3_2
                    // k5_2.c.h() runs for every element. Only when function.a() is false and
                    // signal.i() is true is signal.j(null) called.
                    k5_2.c.h()
                    if (!(function.a() as Boolean)) {
                        val signal = k5_2.c
                        if (signal.i()) {
                            signal.j(null)
                        }
                    }
                }
                Unit
            }

            26 -> {
                val iterator = gj.d_2(k5_2.b)
                while (iterator.a() as Boolean) {
                    // Non-null elements get a(1000). A null element triggers the same signal check
                    // as branch 25.
                    val function = iterator.c() as h1_2?
                    if (function != null) {
                        function.a(1000)
                    }
                    if (function == null) {
                        val signal = k5_2.c
                        if (signal.i()) {
                            signal.j(null)
                        }
                    }
                }
                Unit
            }

            27 -> {
                // After g0_2.j(1000L) the branch logs that no callback arrived and then sends
                // s7.b_2(7) to the captured channel.
                g0_2.j(1000L)
                a0_2.e().a(
                    s7.i_2.a,
                    "NetworkRequestConstraintController didn't receive neither onCapabilitiesChanged/onLost callback, sending `ConstraintsNotMet` after 1000 ms",
                )
                val channel = captured as gj.w_2
                channel.b(s7.b_2(7))
                Unit
            }

            28 -> {
                val sink = input as x_2
                val source = captured as t7.b_2
                val node = t7.a_2(source, sink)
                val constraint = source.a
                // Under the lock on constraint.c, only the node that makes the set size 1 reads
                // the initial state, logs it and calls constraint.c(). Each newly added node then
                // receives e, and a node already in the set receives nothing.
                synchronized(constraint.c) {
                    if (constraint.d.add(node)) {
                        if (constraint.d.size == 1) {
                            constraint.e = constraint.a()
                            a0_2.e().a(
                                u7.f_2.a,
                                constraint.javaClass.simpleName + ": initial state = " + constraint.e,
                            )
                            constraint.c()
                        }
                        node.a(constraint.e)
                    }
                }
                // The source and node go to a LambdaTask with id 15, passed with the sink to
                // ib_2.a.
                ib_2.a(sink, LambdaTask(15, source, node))
                Unit
            }

            else -> {
                // Covers every id outside 0 to 28, negative ids included.
                val camera = (captured as v.d_2).c
                g0_2.u(bound as Collection<u1_2>)
                if (lb_2.e("CXCP")) {
                    Log.d("CXCP", "Re-enable Torch to correct the Torch state")
                }
                // Each call is joined before the next, so the mode-0 call finishes before the
                // mode-2 call starts, and the done log follows both.
                x.z1_2.d(camera, 0, 6).join()
                x.z1_2.d(camera, 2, 6).join()
                if (lb_2.e("CXCP")) {
                    Log.d("CXCP", "Re-enable Torch to correct the Torch state, done")
                }
                Unit
            }
        }
    }
}
