package garmevo.infogeonlib;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test support: keeps the intents that JobIntentService.enqueueWork hands to the job scheduler
 * (Robolectric's own shadow drops them). Use with @Config(shadows = QueuedWork.class).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class QueuedWork extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    public static final List<Intent> INTENTS = Collections.synchronizedList(new ArrayList<Intent>());

    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        INTENTS.add(work.getIntent());
        return super.enqueue(job, work);
    }

    /** The intents queued for a service, oldest first. */
    public static List<Intent> of(Class<?> service) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : INTENTS.toArray(new Intent[0])) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                found.add(intent);
            }
        }
        return found;
    }
}
