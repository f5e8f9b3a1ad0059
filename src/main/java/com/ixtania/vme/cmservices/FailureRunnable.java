/*
 * Reports failure for a ServerOperation by calling its fireEvent2 with null.
 */
package com.ixtania.vme.cmservices;

class FailureRunnable implements Runnable {

    final ServerOperation operation;

    FailureRunnable(ServerOperation operation) {
        this.operation = operation;
    }

    @Override
    public void run() {
        operation.fireEvent2(null);

    }

}
