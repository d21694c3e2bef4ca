/*
 * Defines two top-level route tables: appRoutes, with twenty-one named Route entries, and
 * homeRoutes, which fills the six slots of HomeRoutes. Both are built once when this file's
 * top-level properties are initialized, and they are read-only, so every caller shares the same
 * Route instances.
 */
package com.nortatro.expensetracker.routes

/**
 * In every entry the first string repeats the property name, and the second is a readable label,
 * such as "Client Loans" for clientDetail.
 */
val appRoutes: AppRoutes =
    AppRoutes(
        home = Route("home", "Home"),
        onboarding = Route("onboarding", "Onboarding"),
        switchAccount = Route("switchAccount", "Switch Account"),
        createAccount = Route("createAccount", "Create Account"),
        editAccount = Route("editAccount", "Edit Account"),
        categories = Route("categories", "Categories"),
        addTx = Route("addTx", "Add Transaction"),
        editTx = Route("editTx", "Edit Transaction"),
        addLoan = Route("addLoan", "Add Loan"),
        editLoan = Route("editLoan", "Edit Loan"),
        clients = Route("clients", "Clients"),
        clientDetail = Route("clientDetail", "Client Loans"),
        clientDelete = Route("clientDelete", "Delete Client"),
        backups = Route("backups", "Backups"),
        restoreBackup = Route("restoreBackup", "Restore Backup"),
        resetData = Route("resetData", "Reset Data"),
        exportData = Route("exportData", "Export Data"),
        loanDetail = Route("loanDetail", "Loan Detail"),
        preferences = Route("preferences", "Preferences"),
        importData = Route("importData", "Import Data"),
        paymentAccounts = Route("paymentAccounts", "Payment Accounts")
    )

/**
 * Here some labels differ from their keys: dashboard carries "Dash" and expenses carries
 * "Records", so a key cannot be derived from its label.
 */
val homeRoutes: HomeRoutes =
    HomeRoutes(
        dashboard = Route("dashboard", "Dash"),
        expenses = Route("expenses", "Records"),
        loans = Route("loans", "Loans"),
        analytics = Route("analytics", "Analytics"),
        settings = Route("settings", "Settings"),
        add = Route("add", "Add Expense")
    )
