<#ftl output_format="HTML">
<#import "/common/lib.ftl" as l>
<@l.page title="延期申请">
<p>${RequestParameters.subject!} 延期申请已提交</p>
<p>申请号 ${RequestParameters.your_issueId!}，状态 ${l.st(RequestParameters.ret_code!"")}</p>
</@l.page>
