/*
 * Walks the loaded events to set the session status. When it reaches a build or test event of one
 * of the listed kinds, an error makes the status FAILED and a skipped flag makes it
 * WITH_NOT_FINISHED_EVENTS. visit returns false for those events and for every event once FAILED,
 * and true otherwise.
 */
package com.alvero.youmonitor.log;

import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.ant.AntBuildNode;
import com.alvero.youmonitor.gradle.GradleBuild;
import com.alvero.youmonitor.jenkins.JenkinsBuild;
import com.alvero.youmonitor.events.JUnitMethodItem;
import com.alvero.youmonitor.events2.MavenSessionEvent;
import com.alvero.youmonitor.teamcity.TeamCityBuild;
import com.alvero.youmonitor.testng.AbstractTestMethod;

import javax.annotation.Nonnull;

class FailureDetector extends DependencyWalker {
    final EventSession session;

    public FailureDetector(EventSession eventSession) {
        this.session = eventSession;
    }

    @Override
    protected boolean visit(@Nonnull Event event) {
        // Once FAILED, no later event can change the status.
        if (session.status == LogStatus.FAILED)
            return false;
        if (event instanceof JenkinsBuild || event instanceof TeamCityBuild || event instanceof AntBuildNode || event instanceof MavenSessionEvent || event instanceof GradleBuild || event instanceof JUnitMethodItem || event instanceof AbstractTestMethod) {
            if (event.myError != null)
                session.status = LogStatus.FAILED;
            else if (event.skipped)
                session.status = LogStatus.WITH_NOT_FINISHED_EVENTS;
            return false;
        }
        return true;
    }
}
