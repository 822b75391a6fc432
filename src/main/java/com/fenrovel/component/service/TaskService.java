package com.fenrovel.component.service;

import com.selrorix.LService;

import app.wallpaper.AppContext;
import app.wallpaper.ServiceCallbacks;

/**
 * The task service: its callbacks are the task provider's SelrorixTaskService.
 */
public class TaskService extends LService {
    @Override
    protected ServiceCallbacks createCallbacks() {
        return AppContext.getTaskService().createServiceCallbacks();
    }
}
