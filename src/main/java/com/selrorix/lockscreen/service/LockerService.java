/*
 * Service with no members of its own; everything comes from LService.
 */
package com.selrorix.lockscreen.service;

import com.selrorix.LService;

public class LockerService extends LService {
}
