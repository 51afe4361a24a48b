/*
 * The main screen's prompts are the GitHub star prompts: their controller is the app's star
 * checker (AndCodeApplication.prompts()), and their state its snapshot of the star count.
 */
package prompt

typealias PromptController = caldalin.CaldaLinChecker

typealias PromptState = caldalin.CaldaLinSnapshot
